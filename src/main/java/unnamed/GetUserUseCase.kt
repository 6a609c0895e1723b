package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase

class GetUserUseCase(
    private val authRepository: AuthRepository2,
) : FlowUseCase<GetUserUseCase.UserResponse>() {

    /** [UseCase.RequestValues] for [GetUserUseCase]. */
    abstract class UserRequest : UseCase.RequestValues

    /** [UseCase.ResponseValues] for [GetUserUseCase]. */
    class UserResponse(val user: UserAccount): UseCase.ResponseValues

    public override fun executeUseCase(
        values: UseCase.RequestValues
    ): Flow2<UserResponse> {
        // Input is validated but not passed on; the flow is the same for any request.
        ArgumentValidator.validate(values)
        return buildFlow(null)
    }

    /**
     * Build a [Flow2] that will emit a [UserResponse]
     *
     * @param requestValues Request values
     */
    fun buildFlow(requestValues: UserRequest?): Flow2<UserResponse> {
        // requestValues is ignored. One response for each session value that passes filtered().
        return authRepository.session.filtered().mapEach { user -> UserResponse(user) }

    }
}
