/*
 * Renders one pager page centered in a Box. onSizeChanged runs after layout, including the first
 * layout, and records that page's height in sizeHolder under its index.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged

class PagerItemContent(
    private val sizeHolder: ItemSizeHolder,
    private val holder: ContentHolderTrait.Holder
) {
    @Composable
    fun PagerItem(scope: HorizontalPagerScope, page: Int) {
        Box(
            modifier = Modifier
                .onSizeChanged { size ->
                    sizeHolder.setSize(page, size.height)
                },
            contentAlignment = Alignment.Center,
            content = {
                holder.content(page)
            }
        )
    }
}
