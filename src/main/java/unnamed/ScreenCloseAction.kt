/*
 * Each invocation asks MainViewModel to record the notification permission time.
 */
package unnamed

class ScreenCloseAction(private val mainViewModel: MainViewModel) {
    suspend operator fun invoke() {
        mainViewModel.recordNotificationPermissionTime()
    }
}
