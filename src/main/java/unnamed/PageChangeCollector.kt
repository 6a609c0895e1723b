/*
 * Reports pager page changes to the mediator by reading currentPage through snapshotFlow, which
 * emits when the page changes. While pageState holds a target page, pages passed on the way are
 * not reported. Reaching the target clears it without reporting that page either. collect suspends
 * for as long as the calling coroutine runs.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

class PageChangeCollector(
    private val pagerState: PagerState,
    private val pageState: MutableState<Int?>,
    private val mediator: CarDataMediator
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        snapshotFlow {
            pagerState.currentPage
        }.collect { page ->
            // A pending target page is cleared once reached; otherwise the page change is reported.
            if(pageState.value != null) {
                pageState.value = if (page != pageState.value) pageState.value else null
            } else {
                mediator.pageCallback(page)
            }
        }
    }
}
