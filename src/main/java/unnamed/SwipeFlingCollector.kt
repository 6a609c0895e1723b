/*
 * Watches the pager's page offset fraction. drop(1) skips the value current at subscription. When
 * the fraction passes beyond ±1, the pager jumps to the neighbouring page without animation. An
 * offset of 1.2 on page 3 calls scrollToPage(4).
 */
package unnamed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop

class SwipeFlingCollector(private val pagerState: PagerState) {
    @OptIn(ExperimentalFoundationApi::class)
    suspend operator fun invoke(scope: CoroutineScope) {
        snapshotFlow {
            pagerState.currentPageOffsetFraction
        }.drop(1).collect { offset ->
            when {
                offset < -1 -> pagerState.scrollToPage(pagerState.currentPage - 1)
                offset > 1 -> pagerState.scrollToPage(pagerState.currentPage + 1)
            }
        }
    }
}
