/*
 * Verifies a social sign-in account through the auth repository and emits the outcome as one
 * Response from a flow. The Request's login type chooses Google or Facebook verification, and its
 * weak Activity reference is passed to the repository unchanged. Request and Response are plain
 * holders that fit the FlowUseCase contract.
 */
package com.daldevio.auth.authmethods

import android.app.Activity
import com.daldevio.base.utility.CustomWeakReference
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.datasources.entity.auth.VerifySocialAccountResult
import com.daldevio.datasources.repositories.AuthRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory

@Factory
class VerifySocialLoginAccountUseCase(private val authRepository: AuthRepository) :
    FlowUseCase<VerifySocialLoginAccountUseCase.Request, VerifySocialLoginAccountUseCase.Response>() {
    /**
     * Cold flow: the repository verification runs again on each collection and emits exactly one
     * Response.
     */
    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        return flow {
            withRequestValues(requestValues) { requestValues ->
                val result = when (requestValues.loginType) {
                    LoginType.GOOGLE -> {
                        authRepository.verifyGoogleAccount(requestValues.activityReference)
                    }

                    LoginType.FACEBOOK -> {
                        authRepository.verifyFacebookAccount(requestValues.activityReference)
                    }

                    else -> {
                        // Any other login type throws IllegalArgumentException inside the flow, so
                        // the collector receives that exception instead of a Response.
                        throw IllegalArgumentException("Unsupported LoginTypeEnum - ${requestValues.loginType}")
                    }
                }

                emit(Response(result))
            }
        }
    }

    /**
     * The Activity is held through CustomWeakReference and reaches the repository as is.
     */
    class Request(val loginType: LoginType, val activityReference: CustomWeakReference<Activity>) :
        UseCase.RequestValues

    class Response(val result: VerifySocialAccountResult) :
        UseCase.ResponseValues
}
