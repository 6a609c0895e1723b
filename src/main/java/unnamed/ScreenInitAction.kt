/*
 * Each invocation selects NavItem.Default as the navigation item in MainViewModel.
 */
package unnamed

class ScreenInitAction(private val mainViewModel: MainViewModel) {
    suspend operator fun invoke() {
        mainViewModel.selectNavItem(NavItem.Default)
    }
}
