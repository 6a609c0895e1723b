/*
 * Builds the account-creation request from an email, a session id, a confirmation code and
 * password form fields. It asks AuthRepository to create the user and emits the created PuraUser
 * through a cold flow.
 */
package com.daldevio.auth.createaccount

import com.daldevio.base.entities.PuraUser
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.CreateEmailAccountAuthData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.repositories.AuthRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory

@Factory
class CreateEmailAccountUseCase(
    private val authRepository: AuthRepository,
) : FlowUseCase<CreateEmailAccountUseCase.RequestValues, CreateEmailAccountUseCase.ResponseValues>() {

    /**
     * The flow is cold, so the repository call only runs when a collector subscribes.
     */
    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues>  = flow {
        withRequestValues(requestValues) {
            // Arguments are positional: the auth data comes first, then email, password, first
            // name and last name. Swapping two same-typed strings here would still compile.
            val data = CreateEmailAccountData(
                CreateEmailAccountAuthData(it.sessionId, it.confirmationCode),
                it.email,
                it.formData.password,
                it.formData.firstName,
                it.formData.lastName
            )

            val createdUser = authRepository.createEmailUser(data)
            // This emission happens only after createEmailUser returns.
            emit(ResponseValues(createdUser))
        }
    }

    data class RequestValues(
        val email: String,
        val sessionId: String,
        val confirmationCode: String,
        val formData: CreateAccountFormData.EmailPasswordFormData
    ): UseCase.RequestValues

    data class ResponseValues(val user: PuraUser): UseCase.ResponseValues
}
