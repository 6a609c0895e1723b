/*
 * Draws a flat app bar in theme colours, with a single-line title and an optional navigation icon
 * button.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun Toolbar(title: String, navIcon: IndicatorType? = null, onNavClick: (() -> Unit)? = null) {
    // Without navIcon the navigation slot is null and no button appears. With an icon but no
    // onNavClick, the button still shows and clicks do nothing.
    TopAppBar(navigationIcon = navIcon?.let {
        {
            IconButton(onClick = { onNavClick?.invoke() }) {
                Icon(fvh.b(lr8.k, it.indicatorRes), contentDescription = "")
            }
        }
    }, title = {
        ToolbarTitle(title)
    }, backgroundColor = AppTheme.colors().toolbarBackground(), contentColor = AppTheme.colors().toolbarContent(), elevation = 0.dp)
}

@Composable
fun ToolbarTitle(title: String) {
    // The title keeps an end padding, fills the remaining width and is limited to one line.
    Text(
        text = title,
        style = AppTheme.typography().toolbarTitle(),
        modifier = Modifier.padding(end = Dimensions.toolbarTitleEndPadding).fillMaxWidth(),
        overflow = mwg.a.b(),
        maxLines = 1,
        textAlign = vrg.b.a()
    )
}
