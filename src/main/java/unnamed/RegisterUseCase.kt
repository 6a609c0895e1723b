/*
 * Turns a legacy registration into a flow: the request's four fields go through withRequestValues
 * to authRepository.registerLegacy, and the returned LoginResult is emitted wrapped in a
 * RegisterResponse.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.flow

class RegisterUseCase(private val authRepository: AuthRepository) : FlowUseCase<RegisterUseCase.RegisterRequest, RegisterUseCase.RegisterResponse>() {

    override fun executeUseCase(request: RegisterRequest) = flow {
        withRequestValues(request) {
            val authEvent = authRepository.registerLegacy(it.firstName, it.lastName, it.email, it.password)
            emit(RegisterResponse(authEvent))
        }
    }

    /**
     * A plain class, so its default toString shows no field values, the password included.
     */
    class RegisterRequest(
        val firstName: String,
        val lastName: String,
        val email: String,
        val password: String
    ) : UseCase.RequestValues

    class RegisterResponse(val authEvent: LoginResult) : UseCase.ResponseValues
}
