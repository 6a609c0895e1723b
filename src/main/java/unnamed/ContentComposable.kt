/*
 * Draws the bottom navigation bar from the held states. The item list, the selected item, the
 * selection handler and the visibility flag are read and passed straight to BottomNavigationBar.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

class ContentComposable(
    private val modifierProvider: ModifierProvider,
    private val bottomBarSize: Long,
    private val bottomNavList: MutableState<List<NavItem>>,
    private val tabItem: MutableState<NavItem?>,
    private val onTabItemSelectedRef: State<(NavItem?) -> Unit>,
    private val isBottomBarVisible: MutableState<Boolean>,
    private val pendingState: State<Boolean>,
) {
    @Composable
    fun compose() {
        // The pending flag and bottomBarSize reach the bar only through its modifier, which is
        // built from modifierProvider.
        BottomNavigationBar(
            getBottomNavList(bottomNavList),
            getTabItemValue(tabItem),
            getOnTabItemSelectedRef(onTabItemSelectedRef),
            isTrueState(isBottomBarVisible),
            Modifier.applyBottomBarModifier(modifierProvider, isPendingState(pendingState), bottomBarSize),
        )
    }
}
