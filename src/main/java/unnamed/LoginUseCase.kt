/*
 * Turns a login request into a one-item Flow: the login type selects a sign-in call on the auth
 * repository, and its result is wrapped in a response.
 */
package unnamed

import com.daldevio.base.utility.CustomWeakReference
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class LoginUseCase(
    private val authRepository: AuthRepository
) : FlowUseCase<LoginUseCase.LoginRequestValues, LoginUseCase.LoginResponseValues>() {

    override fun executeUseCase(requestValues: LoginRequestValues): Flow<LoginResponseValues> = flow {
        withRequestValues(requestValues) { requestValues ->
            emit(
                LoginResponseValues(
                    when (requestValues.loginType) {
                        // Only GOOGLE and FACEBOOK map to a sign-in call; any other type throws
                        // IllegalArgumentException instead of emitting a response.
                        LoginTypeEnum.GOOGLE -> authRepository.signInWithGoogle(requestValues.activityReference)
                        LoginTypeEnum.FACEBOOK -> authRepository.signInWithFacebook(requestValues.activityReference)
                        else -> throw IllegalArgumentException("Unsupported LoginTypeEnum - ${requestValues.loginType}")
                    }
                )
            )
        }
    }

    /**
     * The activity reference is passed unchanged to whichever sign-in call is chosen.
     */
    class LoginRequestValues(
        val loginType: LoginTypeEnum,
        val activityReference: CustomWeakReference
    ) : UseCase.RequestValues

    class LoginResponseValues(val authEvent: LoginResult) : UseCase.ResponseValues
}
