/*
 * Item content for an indexed lazy list that draws the diffuser detail at the given index. The
 * index must lie within the list's bounds.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ListItemContent(
    private val list: List<DiffuserDetail>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        DiffuserDetailsListItem(list[index])
    }
}
