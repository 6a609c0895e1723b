/*
 * Turns a social sign-in's email, Cognito username and first and last name into a new account
 * through AuthRepository, and emits the returned user once on a cold flow.
 */
package com.daldevio.auth.createaccount

import com.daldevio.base.entities.PuraUser
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.CreateSocialAccountData
import com.daldevio.datasources.repositories.AuthRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory

/**
 * Koin builds a new instance of this use case on each injection instead of sharing one.
 */
@Factory
class CreateSocialAccountUseCase(
    private val authRepository: AuthRepository
) :
    FlowUseCase<CreateSocialAccountUseCase.RequestValues, CreateSocialAccountUseCase.ResponseValues>() {
    override fun executeUseCase(
        requestValues: RequestValues?
    ): Flow<ResponseValues> = flow {
        withRequestValues(requestValues) { values ->
            val data = CreateSocialAccountData(
                values.email, values.cognitoUsername,
                values.formData.firstName, values.formData.lastName
            )
            // This runs inside the flow builder, so the repository call happens only when the flow
            // is collected, and again on each new collection.
            val puraUser = authRepository.createSocialUser(data)
            emit(ResponseValues(puraUser))
        }
    }

    data class RequestValues(
        val email: String, val cognitoUsername: String,
        val formData: CreateAccountFormData.SocialLoginFormData
    ) : UseCase.RequestValues

    data class ResponseValues(val user: PuraUser) : UseCase.ResponseValues
}
