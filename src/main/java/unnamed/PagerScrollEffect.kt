/*
 * Does nothing when the pager already shows the holder's page. Otherwise it stores that page in
 * pageState as the target, then animates the pager to it, so the target is set for the whole
 * scroll.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PagerScrollEffect(
    private val pagerState: PagerState,
    private val holder: ContentHolderTrait.Holder,
    private val pageState: MutableState<Int?>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if(pagerState.currentPage != holder.currentPage) {
            pageState.value = holder.currentPage
            pagerState.animateScrollToPage(holder.currentPage)
        }
    }
}
