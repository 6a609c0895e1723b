/*
 * Resets the held pull-to-refresh state each time it is invoked.
 */
package unnamed

class PagerResetAction(private val pullToRefreshState: PullToRefreshState) {
    suspend operator fun invoke() = pullToRefreshState.reset()
}
