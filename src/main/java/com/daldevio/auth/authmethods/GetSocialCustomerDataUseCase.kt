/*
 * Looks up a customer's data in AuthRepository by email, with the auth data fixed to the
 * social-login token kind, and emits the repository's answer from a cold flow. Nothing runs until
 * the flow is collected.
 */
package com.daldevio.auth.authmethods

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.CustomerData
import com.daldevio.datasources.entity.auth.GetCustomerAuthData
import com.daldevio.datasources.entity.auth.GetCustomerData
import com.daldevio.datasources.repositories.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory

@Factory
class GetSocialCustomerDataUseCase(
    private val authRepository: AuthRepository
) : FlowUseCase<GetSocialCustomerDataUseCase.RequestValues, GetSocialCustomerDataUseCase.ResponseValues>() {
    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues> =
        flow {
            withRequestValues(requestValues) {
                // Only the email comes from the request values; the auth data is always
                // SocialLoginToken, whatever the caller passes.
                val getCustomerData = GetCustomerData(
                    email = it.email,
                    authData = GetCustomerAuthData.SocialLoginToken
                )
                val value = authRepository.getCustomerData(getCustomerData)
                emit(ResponseValues(value))
            }
        }

    data class RequestValues(val email: String) : UseCase.RequestValues

    /**
     * customerData is nullable, so a null from the repository is passed straight on to collectors
     * rather than dropped.
     */
    data class ResponseValues(val customerData: CustomerData?) : UseCase.ResponseValues
}
