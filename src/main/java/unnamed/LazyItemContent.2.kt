/*
 * Renders one row of a lazy Wi-Fi list: invoke takes the item scope and an index, looks up that
 * access point and draws it with WifiSetupScreens.WifiNetworkListItem, passing on the selection
 * callback.
 */
package unnamed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class LazyItemContent(
    private val items: List<WifiAccessPoint>,
    private val onNetworkSelected: (WifiAccessPoint) -> Unit,
    private val padding: Dp
) {

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        return WifiSetupScreens.WifiNetworkListItem(
            item = items[index],
            onNetworkSelected = onNetworkSelected,
            modifier = with(scope) {
                // animateItemPlacement is only reachable inside LazyItemScope, hence with(scope);
                // it animates the row when its position in the list changes.
                Modifier.padding(horizontal = padding).animateItemPlacement()
            }
        )
    }

}
