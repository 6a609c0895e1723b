package unnamed

import androidx.compose.runtime.MutableState

/**
 * Refresh action handler
 *
 * [sheetType] is stored in [sheetTypeState] before the sheet is shown
 */
class RefreshCoroutine(
    private val sheetType: OnboardingTip,
    private val hideable: Hideable,
    private val sheetTypeState: MutableState<OnboardingTip?>,
) {

    suspend fun run() {
        // The type is set before show() so the sheet has its content when it appears.
        WifiSetupScreens.setSheetType(sheetTypeState, sheetType)
        hideable.show()
    }
}
