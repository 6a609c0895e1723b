/*
 * Fetches customer data for an email login session. The request's email is wrapped into a
 * GetCustomerData together with EmailLoginSession auth data made from the session id and
 * confirmation code. That object goes to the repository, and the outcome is emitted once as
 * ResponseValues inside a cold flow that runs only when collected.
 */
package com.daldevio.auth.verifyemail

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
class GetEmailCustomerDataUseCase(
    private val authRepository: AuthRepository,
): FlowUseCase<GetEmailCustomerDataUseCase.RequestValues, GetEmailCustomerDataUseCase.ResponseValues>() {
    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues> = flow {
        withRequestValues(requestValues) { requestValues ->

            val customerData = authRepository.getCustomerData(
                data = GetCustomerData(
                    email = requestValues.email,
                    authData = GetCustomerAuthData.EmailLoginSession(
                        sessionId = requestValues.sessionId,
                        confirmationCode = requestValues.confirmationCode
                    )
                )
            )

            // The repository's result may be null and is emitted unchanged, so collectors must
            // handle a missing customer.
            emit(ResponseValues(customerData))
        }
    }

     data class RequestValues(
        val email: String,
        val sessionId: String,
        val confirmationCode: String,
    ): UseCase.RequestValues

    /**
     * A null customerData is passed through with no fallback value.
     */
    data class ResponseValues(
        val customerData: CustomerData?
    ): UseCase.ResponseValues
}
