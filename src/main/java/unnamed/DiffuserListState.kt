/*
 * Lists the fixed set of states a diffuser list screen can be in; each is a stateless singleton,
 * so states compare by identity.
 */
package unnamed

sealed class DiffuserListState : ScreenState() {
    object IdleState : DiffuserListState()

    object LoadingState : DiffuserListState()

    object SuccessState : DiffuserListState()

    object ErrorState : DiffuserListState()

    object EmptyState : DiffuserListState()

    object RefreshingState : DiffuserListState()

    object OfflineState : DiffuserListState()

    object RetryState : DiffuserListState()

    object DismissedState : DiffuserListState()
}
