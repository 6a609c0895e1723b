/*
 * Wraps one repository lookup of the auth state in a cold flow. Each collection calls getAuthState
 * with the request values and emits the result wrapped in ResponseValues.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AuthStateUseCase(private val authRepository: AuthRepository2): FlowUseCase<AuthStateUseCase.RequestValues, AuthStateUseCase.ResponseValues>() {

    /**
     * Emits the repository's result for the given request values.
     */
    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues> {
        return flow {
            // The emit happens only inside this callback, so whether anything is emitted depends
            // on withRequestValues.
            withRequestValues(requestValues) { values ->
                emit(ResponseValues(authRepository.getAuthState(values)))
            }
        }
    }

    class ResponseValues(var result: MessageResult) : UseCase.ResponseValues

    /**
     * Abstract, so callers must pass a subclass of their own as the request.
     */
    abstract class RequestValues : UseCase.RequestValues
}
