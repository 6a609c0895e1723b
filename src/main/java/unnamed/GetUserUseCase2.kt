/*
 * A flow use case whose response carries a UserAccount. executeUseCase runs its body through
 * withRequestValues inside a cold flow builder.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetUserUseCase2(private val authRepository: AuthRepository2) : FlowUseCase<GetUserUseCase2.GetUserRequestValues, UseCase.ResponseValues, GetUserUseCase2.ResponseValues>() {
    /**
     * Because flow is cold, the exception is thrown only once a collector starts collecting, not
     * when executeUseCase returns.
     */
    override fun executeUseCase(requestValues: GetUserRequestValues): Flow<ResponseValues> = flow {
        withRequestValues(requestValues) {
            // Always fails with a NullPointerException; no user is emitted
            throw NullPointerException()
        }
    }

    abstract class GetUserRequestValues : UseCase.RequestValues

    data class ResponseValues(
        val user: UserAccount,
    ) : UseCase.ResponseValues
}
