/*
 * Signs a user in as a flow that emits one SignInResponse wrapping the LoginResult from the
 * repository. Both branches pass the same username and password; only the repository method
 * differs.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SignInUseCase(
    private val authRepository: AuthRepository2,
) : FlowUseCase<SignInUseCase.SignInRequest, SignInUseCase.SignInResponse>() {

    override fun executeUseCase(request: SignInRequest): Flow<SignInResponse> = flow {
        withRequestValues(request) { requestValues ->
            val completeSignIn = if (!requestValues.stayLoggedIn)
                authRepository.loginLegacy(
                    requestValues.signInData.username,
                    requestValues.signInData.password
                )
            else
                authRepository.signIn(
                    requestValues.signInData.username,
                    requestValues.signInData.password
                )
            // Emitted inside withRequestValues, so the response is produced only after the chosen
            // repository call returns.
            emit(SignInResponse(completeSignIn))
        }
    }

    class SignInRequest(val signInData: SignInData, val stayLoggedIn: Boolean) : UseCase.RequestValues
    class SignInResponse(val authEvent: LoginResult) : UseCase.ResponseValues

}
