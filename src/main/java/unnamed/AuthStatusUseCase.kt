/*
 * Exposes a repository user lookup as a flow use case. When the returned flow is collected, the
 * request values go to the repository and the user it returns is emitted as ResponseValues.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AuthStatusUseCase(
    private val authRepository: AuthRepository
) : FlowUseCase<AuthStatusUseCase.AuthRequestValues, AuthStatusUseCase.ResponseValues>() {
    override fun executeUseCase(requestValues: AuthRequestValues): Flow<ResponseValues> {
        // The flow builder is cold, so nothing runs until the flow is collected, and each
        // collection repeats the lookup.
        return flow {
            withRequestValues(requestValues) { values ->
                val user = authRepository.getUser(values)
                emit(ResponseValues(user))
            }
        }
    }

    sealed class AuthRequestValues : UseCase.RequestValues

    data class ResponseValues(val user: UserAccount) : UseCase.ResponseValues
}
