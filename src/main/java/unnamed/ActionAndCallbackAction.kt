package unnamed

class ActionAndCallbackAction(
    private val action: (PendingView) -> Unit,
    private val pendingView: PendingView,
    private val callback: () -> Unit,
) {
    suspend operator fun invoke() {
        // Runs action first. If it throws, callback never runs.
        action(pendingView)
        callback()
    }
}
