/*
 * Builds the main pager content from the held view models, states and callbacks. Each composition
 * reads the user info, navigation and string states and passes their values to MainContent, along
 * with the pager state and a modifier chain. Several MainContent callbacks are adapted here.
 * Dismissal maps to DiffuserSetupTypeSelection, and the visibility setters write into the held
 * mutable states.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import com.daldevio.android.core.AuthStateViewModel
import com.daldevio.base.analytics.DiffusersScreenEvent

class PagerContentComposable(
    private val authState: AuthStateViewModel,
    private val modifierProvider: ModifierProvider,
    private val pullToRefreshState: PullToRefreshState,
    private val contentPadding: PaddingValues,
    private val mainViewModel: MainViewModel,
    private val pagerState: PagerState,
    private val onSetupTypeSelected: (DiffuserScreenState) -> Unit,
    private val onDismissed: () -> Unit,
    private val onTabSelected: (NavItem?) -> Unit,
    private val event: DiffusersScreenEvent,
    private val visibleState: MutableState<Boolean>,
    private val userInfoState: State<UserInfoViewModel>,
    private val navigationState: State<NavigationInfo>,
    private val stringState: State<String?>,
    private val bottomBarVisible: MutableState<Boolean>,
) {
    @Composable
    fun compose() {
        // The navigation value becomes showDiffuserList, and the string value becomes
        // selectedDiffuserUid.
        val userInfoViewModel = getUserInfoViewModelState(userInfoState)
        val navigation = getNavigationState(navigationState)
        val string = getStringValue(stringState)

        // Both onDismissed and screenState lead to onSetupTypeSelected, the first always with
        // DiffuserSetupTypeSelection. onDismissRequest gets the held onDismissed, sign-out goes to
        // authState.signOutUser, and the modifier joins pull-to-refresh nested scrolling with
        // contentPadding.
        MainContent(
            pagerState = pagerState,
            modifier = Modifier
                .applyModifierProvider(modifierProvider)
                .fillMaxSize()
                .nestedScroll(pullToRefreshState.nestedScrollConnection)
                .padding(contentPadding),
            onDismissed = { onSetupTypeSelected(DiffuserScreenState.DiffuserSetupTypeSelection) },
            onDismissRequest = onDismissed,
            onTabSelected = onTabSelected,
            onSignOutSelected = authState::signOutUser,
            userInfoViewModel = userInfoViewModel,
            showDiffuserList = navigation,
            screenState = onSetupTypeSelected,
            setBottomBarVisibility = { setBottomBarVisible(bottomBarVisible, it) },
            selectedDiffuserUid = string,
            onEvent = mainViewModel::logEvent,
            event = event,
            setVisibleState = { setVisibleState(visibleState, it) },
        )
    }
}
