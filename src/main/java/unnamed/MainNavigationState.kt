package unnamed

import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * What the main screen's tabs read: the signed-in user (settings tab), the main deep link still to
 * be handled, and the screen event that analytics taps on the tabs are reported against.
 */
class MainNavigationState(
    private val userInfo: UserInfoViewModel,
    private val mainDLAction: MainDLAction?,
    val currentScreenName: DefaultScreenViewedEvent,
) {
    fun currentAction(): MainDLAction? = mainDLAction

    fun settingsDestination(): UserInfoViewModel = userInfo
}
