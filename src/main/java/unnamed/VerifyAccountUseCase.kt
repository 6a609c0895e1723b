/*
 * Wraps account verification as a flow: the request's email address goes to the auth repository,
 * and its result is emitted once.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class VerifyAccountUseCase(
        private val authRepository: AuthRepository
) : FlowUseCase<VerifyAccountUseCase.ResponseValues,VerifyAccountUseCase.VerifyAccountRequest>() {

    /**
     * The flow is cold, so the repository call runs on each collection.
     */
    fun buildFlow(requestValues: VerifyAccountRequest?): Flow<ResponseValues> = flow {
        withRequestValues(requestValues) { request ->
            val verifyAccountResult = authRepository.verifyAccount(request.emailAddress, returnData = false)
            emit(ResponseValues(verifyAccountResult))
        }
    }

    override fun executeUseCase(values: UseCase.RequestValues): Flow<ResponseValues> {
        // The safe cast passes null for any other request type.
        return this.buildFlow(values as? VerifyAccountRequest)
    }

    /**
     * Callers supply a subclass that provides the email address.
     */
    abstract class VerifyAccountRequest : UseCase.RequestValues {
        abstract val emailAddress: String
    }

    data class ResponseValues constructor(val verifyAccountResult: VerifyAccountResult) : UseCase.ResponseValues
}
