/*
 * The requests that the main screen's tabs send up. The interface is sealed, so the handler's when
 * expression can cover each case without an else branch. ScanClicked, SignOut and Done carry
 * nothing, and every other case wraps a single field named value.
 */
package com.daldevio.android.main

import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.devicesetup.experiment.DynamicExperimentViewAction
import unnamed.BottomSheetType

/** What the main screen's tabs ask of it; MainScreenInnerContent carries each one out. */
sealed interface MainAction {
    data object ScanClicked : MainAction
    data class Navigate(val value: NavigationCommand) : MainAction
    data class ToggleAction(val value: Boolean) : MainAction
    data class BottomNavVisibility(val value: Boolean) : MainAction
    data class BayLongPress(val value: Boolean) : MainAction
    data class DynamicExperiment(val value: DynamicExperimentViewAction) : MainAction
    data class DeepLink(val value: MainDLAction) : MainAction
    data class ShowBottomSheet(val value: BottomSheetType) : MainAction
    data object SignOut : MainAction
    data class SelectTab(val value: BottomNavItem) : MainAction
    data object Done : MainAction
}
