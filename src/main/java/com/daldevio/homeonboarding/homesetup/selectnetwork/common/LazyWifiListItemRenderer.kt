/*
 * Draws one row of a lazy Wi-Fi list. An invoke extension on LazyItemScope looks up the access
 * point by index and shows it as a SelectWifiNetworkListItem. The item gets horizontal padding and
 * item animation, and clicks go to onItemClick.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.daldevio.homeonboarding.common.WifiAccessPoint

internal class LazyWifiListItemRenderer(
    private val items: List<WifiAccessPoint>,
    private val onItemClick: (WifiAccessPoint) -> Unit,
    private val padding: Dp
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items; an index out of range throws IndexOutOfBoundsException.
        val point = items[index]
        SelectWifiNetworkListItem(
            wifiAccessPoint = point,
            onItemClicked = onItemClick,
            modifier = Modifier
                .padding(horizontal = padding)
                .animateItem()
        )
    }
}
