/*
 * Renders the screen for a scanned vial code that needs confirmation, and turns its callbacks into
 * view-model events. UnknownFragranceContent reads the bay state and renders nothing unless that
 * state is UnknownFragrance. It then passes device, emoji, analytics and bay data to
 * UnknownFragranceScreen. Submitting reports the inserted code, marks the fragrance inserted and
 * dismisses. Confirming selects the attached fragrance and dismisses, or calls onNotConfirmed with
 * null when there is none.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

class UnknownFragranceSheetContent(
    private val viewModel: SetFragranceViewModel,
    private val bayType: DiffuserBayType,
    private val onDismiss: () -> Unit,
    private val onCancel: () -> Unit,
    private val onNotConfirmed: (Any?) -> Unit,
    private val bayState: State<SetFragranceScreenUIState>,
    private val leftFlag: MutableState<Boolean>
) {
    @Composable
    fun AnimatedVisibilityScope.UnknownFragranceContent() {
        val bayValue = readBayStateFlow(bayState)
        // After this check, the smart cast lets scanned expose scannedCode and fragrance.
        if (bayValue !is SetFragranceScreenUIState.UnknownFragrance) return
        val scanned = bayValue
        // Shown only when the flag is set or no fragrance is known for the scanned code
        if (!isLeftFlagSet(leftFlag) && scanned.fragrance != null) return

        val deviceId: String = viewModel.deviceId
        val emojiString: EmojiString = viewModel.emojiString
        val scannedCode = scanned.scannedCode
        val analyticsAppFlow: AnalyticsAppFlow = viewModel.analyticsAppFlow
        val bayType = bayType
        val onSubmit: (FragranceEntity2) -> Unit = { submitSelection(viewModel, onDismiss, it) }
        val onDone = onCancel
        // The lambda captures scanned, so confirming uses the state read in this composition
        // rather than a later value.
        val onConfirm = { confirmUnknownFragrance(scanned, viewModel, onDismiss, onNotConfirmed) }

        UnknownFragranceScreen(
            deviceId = deviceId,
            emojiString = emojiString,
            scannedCode = scannedCode,
            bayType = bayType,
            onSubmit = onSubmit,
            onDone = onDone,
            onConfirm = onConfirm,
            analyticsAppFlow = analyticsAppFlow
        )
    }

    private companion object {
        @JvmStatic
        fun submitSelection(viewModel: SetFragranceViewModel, onDismiss: () -> Unit, code: FragranceEntity2) {
            // Reports the chosen vial's display code and URL, then marks the fragrance inserted;
            // dismissal runs only after both view-model calls.
            viewModel.onUiEvent(SetFragranceUiEvent.InsertedDoneTapped(code.displayVialCode, code.vialUrl))
            viewModel.markFragranceInserted()
            onDismiss()
        }

        @JvmStatic
        fun confirmUnknownFragrance(
            scanned: SetFragranceScreenUIState.UnknownFragrance,
            viewModel: SetFragranceViewModel,
            onDismiss: () -> Unit,
            onNotConfirmed: (Any?) -> Unit
        ) {
            val fragrance = scanned.fragrance
            if (fragrance != null) {
                viewModel.onUiEvent(SetFragranceUiEvent.SelectFragranceEvent(fragrance = fragrance))
                onDismiss()
            } else {
                // On this path onDismiss is not called, so closing or redirecting is left to the
                // caller.
                onNotConfirmed(null)
            }
        }
    }
}
