/*
 * Renders the main tab bar from a BottomNavResolver: the resolver supplies the tab list, whether
 * the bar is visible and the badge map. The caller supplies the selected tab and receives taps.
 * Only the height animation is kept here. A tap just calls onItemSelected, so the bar changes its
 * look only after the caller passes a new selectedItem.
 */
package unnamed

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.height
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.android.R
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.designsystem.theme.PuraTheme

/**
 * The main screen's tab bar: the resolver's tabs in order, each with its selected or unselected
 * icon and a dot while its badge is on. It slides to the hidden height while the resolver hides it.
 */
@Composable
fun MainBottomNavigationBar(
    navResolver: BottomNavResolver,
    selectedItem: BottomNavItem,
    onItemSelected: (BottomNavItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // When isVisible flips, the height animates over 500 ms between the two dimension resources.
    // The bar stays composed while hidden, at the hidden height.
    val barHeight by animateDpAsState(
        dimensionResource(if (navResolver.isVisible) R.dimen.bottom_bar_height_visible else R.dimen.bottom_bar_height_hidden),
        animationSpec = tween(durationMillis = 500),
        label = "Bottom Nav Bar Animation",
    )
    // The surface comes from the caller's modifier (blur and gradient), so the bar itself is transparent.
    BottomNavigation(
        modifier = modifier.height(barHeight),
        backgroundColor = Color.Transparent,
        contentColor = PuraTheme.colors.textPrimary,
        elevation = PuraTheme.globalDimens.paddingNone,
    ) {
        // Tabs appear in navBarItems order. Selection is found by equality, so a selectedItem not
        // in the list leaves every tab unselected.
        navResolver.navBarItems.forEach { item ->
            val isSelected = item == selectedItem
            // alwaysShowLabel keeps the one-line label under unselected tabs too. The dot shows
            // only when the badge map holds true for the tab; a missing entry or false shows none.
            BottomNavigationItem(
                selected = isSelected,
                onClick = { onItemSelected(item) },
                selectedContentColor = PuraTheme.colors.textPrimary,
                unselectedContentColor = colorResource(R.color.bottom_bar_navigation_inactive),
                icon = {
                    BadgedBox(badge = { if (navResolver.badges[item] == true) Badge() }) {
                        // The tab's title string also serves as the icon's content description.
                        Icon(
                            painter = painterResource(if (isSelected) item.iconSelected else item.iconUnSelected),
                            contentDescription = stringResource(item.titleId),
                            modifier = Modifier.height(dimensionResource(R.dimen.bottom_bar_icon_height)),
                        )
                    }
                },
                label = { Text(text = stringResource(item.titleId), maxLines = 1) },
                alwaysShowLabel = true,
            )
        }
    }
}
