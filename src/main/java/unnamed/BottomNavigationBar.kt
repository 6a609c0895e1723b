/*
 * Draws a bottom bar of navigation entries inside a column whose height animates between a visible
 * and a hidden dimension. The target height comes from getBottomNavBarHeight, which reads a remote
 * feature flag, and animateDpAsState eases toward it over 500 ms whenever showBottomBar changes.
 * Each entry's title resource serves as both the icon's content description and its single-line
 * label. A tap only reports the item to onNavItemClick, so the caller owns selection and must pass
 * back the new selectedPage.
 */
package unnamed

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.daldevio.base.featureflags.FeatureFlags

/**
 * Create a bottom navigation bar base on [NavItem]
 */
@Composable
fun BottomNavigationBar(
    navigationItems: List<NavItem>,
    selectedPage: NavItem,
    onNavItemClick: (NavItem) -> Unit,
    showBottomBar: Boolean,
    modifier: Modifier = Modifier
) {
    // The target is recomputed on every recomposition. When the flag is off it never changes, so
    // no animation runs.
    val bottomBarHeight by animateDpAsState(
        getBottomNavBarHeight(showBottomBar),
        animationSpec = tween(durationMillis = 500),
        label = "Bottom Nav Bar Animation",
    )
    // BottomNavigation below is this column's only child and has weight(1f), so it takes the
    // column's animated height and shrinks and grows with it.
    Column(
        modifier = modifier.background(Color.h()).fillMaxWidth().height(bottomBarHeight),
        verticalArrangement = Arrangement.d(),
        horizontalAlignment = Alignment.k()
    ) {
        BottomNavigation(
            backgroundColor = Color.h(),
            contentColor = Color.a(),
            elevation = AppTheme.uiSpacing.smallSpacing,
            modifier = Modifier.fillMaxSize().weight(1f).background(Color.h()),
        ) {
            // Resolves each title inside the loop so the icon and the label share one string per
            // item. Items appear in list order.
            navigationItems.forEach { navItem ->
                val iconTitle = stringResource(navItem.title)
                // Selection uses ==, so highlighting follows NavItem's equality, and no item is
                // highlighted when none equals selectedPage. alwaysShowLabel keeps labels on
                // unselected items too, and each label is cut to one line rather than wrapping.
                BottomNavigationItem(
                    selectedContentColor = Color.a(),
                    unselectedContentColor = colorResource(R.color.bottom_bar_navigation_inactive),
                    selected = navItem == selectedPage,
                    modifier = Modifier.padding(AppTheme.uiSpacing.smallSpacing)
                        .fillMaxHeight().background(Color.h()),
                    onClick = { onNavItemClick(navItem) },
                    icon = {
                        Column(
                            verticalArrangement = Arrangement.g(),
                            horizontalAlignment = Alignment.k(),
                        ) {
                            Icon(
                                imageVector = ImageVector.vectorResource(navItem.icon),
                                contentDescription = iconTitle,
                                modifier = Modifier.height(dimensionResource(IconDimenResources.bottom_bar_icon_height)),
                            )
                            Spacer(
                                modifier = Modifier.height(dimensionResource(DimenResources.bottom_bar_icon_vertical_padding)),
                            )
                        }
                    },
                    label = {
                        Text(
                            text = iconTitle,
                            textAlign = TextAlign.a(),
                            fontSize = AppTheme.typography.fontSizes.navLabel,
                            fontStyle = AppTheme.typography.fontStyles.navLabel,
                            overflow = TextOverflow.b(),
                            maxLines = 1,
                            modifier = Modifier.fillMaxWidth()
                                .padding(AppTheme.uiSpacing.smallSpacing)
                                .background(Color.h()),
                        )
                    },
                    alwaysShowLabel = true,
                )
            }
        }
    }
}

/**
 * Composable only because dimensionResource must be read during composition. With the flag off it
 * always returns the visible height, so showBottomBar has no effect. With the flag on and
 * showBottomBar = false, it returns the hidden dimension and the bar animates down to it.
 */
@Composable
fun getBottomNavBarHeight(showBottomBar: Boolean): Dp {
    return dimensionResource(
        if (!FeatureFlags.Remote.isBottomNavBarVisibilityChangeEnabled()) {
            DimenResources.bottom_bar_height_visible
        } else {
            when {
                showBottomBar -> DimenResources.bottom_bar_height_visible
                else -> DimenResources.bottom_bar_height_hidden
            }
        }
    )
}
