package unnamed

import androidx.compose.runtime.MutableState

/**
 * Hide action handler
 *
 * [sheetType] is reset to null after hiding
 */
class CompleteActionCoroutine(
    private val hideable: Hideable,
    private val sheetType: MutableState<OnboardingTip?>,
) {

    suspend fun run() {
        // The sheet type is cleared only after hide() returns.
        hideable.hide()
        WifiSetupScreens.setSheetType(
            sheetType, null
        )
    }

}
