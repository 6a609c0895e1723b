/*
 * Draws the set-fragrance screen for one bay from bayState and a set of shared MutableState flags
 * that the collectors also write. Content stacks six layers in order: an unknown-fragrance sheet
 * for a scanned vial, the bay panel with its primary and optional scan button, a result dialog for
 * an inserted vial that has a fragrance code, a loading placeholder, an emoji row for a pending
 * serial, and a Bluetooth permission step for any state parked in bayStateFlag. Apart from the two
 * derived bay labels, no state is created here, so every flag must be hoisted by the caller and
 * outlive recomposition.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.analytics.DeviceControlVariant
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.FragranceSetUpInsertFragranceVialScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

class SetFragranceContentLambda(
    private val bayType: DiffuserBayType,
    private val bayState: State<SetFragranceScreenUIState>,
    private val onContinue: () -> Unit,
    private val viewModel: SetFragranceViewModel,
    private val onNavigate: (page: DeviceSetUpScreenData?) -> Unit,
    private val firstBayInserted: MutableState<Boolean>,
    private val onSheetDismiss: () -> Unit,
    private val selectedSerial: MutableState<String?>,
    private val continueFlag: MutableState<Boolean>,
    private val leftFlag: MutableState<Boolean>,
    private val onRemoveVial: () -> Unit,
    private val bayTypeMap: State<Map<DiffuserBayType, SelectedFragrance>>,
    private val firstBayAlpha: Animatable<Float, androidx.compose.animation.core.AnimationVector1D>,
    private val firstBayOffset: Animatable<Float, androidx.compose.animation.core.AnimationVector1D>,
    private val secondBayAlpha: Animatable<Float, androidx.compose.animation.core.AnimationVector1D>,
    private val secondBayOffset: Animatable<Float, androidx.compose.animation.core.AnimationVector1D>,
    private val onAnimationEnd: () -> Unit,
    private val rightFlag: MutableState<Boolean>,
    private val firstBayPending: MutableState<Boolean>,
    private val secondBayTriggered: MutableState<Boolean>,
    private val secondBayPending: MutableState<Boolean>,
    private val removeTriggered: MutableState<Boolean>,
    private val bayStateFlag: MutableState<SetFragranceScreenUIState?>,
    private val onVialRecognized: () -> Unit,
) {

    @Composable
    fun Content() {

        // The sheet slides up from below only while leftFlag is set and the state is still
        // Scanned; setting leftFlag after the state has moved on shows nothing.
        AnimatedVisibility(
            visible = leftFlag.value && bayState.value is SetFragranceScreenUIState.Scanned,
            enter = slideInVertically { it },
            exit = slideOutVertically { it }
        ) {
            UnknownFragranceSheetContent(
                deviceSetUpViewModel = viewModel,
                bayType = bayType,
                onRemoveVial = onRemoveVial,
                onDismiss = onSheetDismiss,
                onNavigate = onNavigate,
                bayState = bayState,
                leftFlag = leftFlag
            )
        }
        // The remember keys are bayType, the first bay's selected code and the state, so a new
        // derived label is built whenever any of them changes; bayLabel picks the text from these
        // inputs.
        val firstBayText by remember(
            bayType,
            bayTypeMap.value[DiffuserBayType.FIRST_BAY]?.code(),
            bayState.value
        ) {
            derivedStateOf {
                bayLabel(
                    DiffuserBayType.FIRST_BAY,
                    bayState.value,
                    bayType,
                    bayTypeMap.value[DiffuserBayType.FIRST_BAY]?.code()
                )
            }
        }

        // Same derivation for the second bay, keyed on the second bay's code from bayTypeMap.
        val secondBayText by remember(
            bayType,
            bayTypeMap.value[DiffuserBayType.SECOND_BAY]?.code(),
            bayState.value
        ) {
            derivedStateOf {
                bayLabel(
                    DiffuserBayType.SECOND_BAY,
                    bayState.value,
                    bayType,
                    bayTypeMap.value[DiffuserBayType.SECOND_BAY]?.code()
                )
            }
        }
        // The bay panel is hidden while loading and while a Scanned state hands the screen to the
        // sheet.
        if (!bayState.value.isLoading && bayState.value !is SetFragranceScreenUIState.Scanned) {
            // Only the exact Busy object gets the Continue label; every other state that reaches
            // this point shows Done.
            val buttonLabel = if (bayState.value == SetFragranceScreenUIState.Busy)
                stringResource(R.string.global_continue)
            else
                stringResource(R.string.global_done)
            // The handler reads bayState when tapped, not when built: exact Busy calls onContinue
            // and then sends RemoveVialTapped, any other state whose isBusy is true navigates with
            // null, and every other state ignores the tap.
            val onButtonClick = {
                if (bayState.value == SetFragranceScreenUIState.Busy) {
                    onContinue()
                    viewModel.onUiEvent(RemoveVialTapped)
                } else if (bayState.value.isBusy) {
                    onNavigate(null)
                }
            }
            Box {
                // The filled flags come from rightFlag and secondBayTriggered, and the four
                // animatables and onAnimationEnd are passed on unchanged for the bay screen to
                // use.
                val params = SetFragranceBayParams(
                    isFirstFilled = rightFlag.value,
                    firstBayPending = firstBayPending.value,
                    isSecondFilled = secondBayTriggered.value,
                    secondBayPending = secondBayPending.value,
                    firstBayAlpha = firstBayAlpha,
                    firstBayOffsetX = firstBayOffset,
                    secondBayAlpha = secondBayAlpha,
                    secondBayOffsetX = secondBayOffset,
                    firstBayText = firstBayText,
                    secondBayText = secondBayText,
                    bayStatus = bayStatus(bayState.value),
                    onAnimationEnd = onAnimationEnd,
                    primaryButton = ButtonConfig(
                        label = buttonLabel,
                        onClick = onButtonClick,
                        isEnabled = bayState.value !is SetFragranceScreenUIState.Connecting
                    ),
                    secondaryButton = if (bayState.value is SetFragranceScreenUIState.Connecting) {
                        // While connecting, the primary button is disabled and this secondary
                        // button sends ScanVialTapped; in any other state there is no secondary
                        // button.
                        ButtonConfig(
                            label = stringResource(unnamed.R.string.scan_fragrance_vial),
                            onClick = { viewModel.onUiEvent(ScanVialTapped) }
                        )
                    } else null
                )
                // The layout follows viewModel.deviceType: two models get their own screens, any
                // other falls back to SetFragranceThreeScreen, and all three take the same params.
                when (viewModel.deviceType) {
                    DiffuserModel.PURA_PLUS -> SetFragrancePlusScreen(params)

                    DiffuserModel.PURA_MINI -> SetFragranceMiniScreen(params)

                    else -> SetFragranceThreeScreen(params)
                }
            }
        }

        if (bayState.value is SetFragranceScreenUIState.Inserted) {
            val state = bayState.value as SetFragranceScreenUIState.Inserted
            // A dialog appears only for an inserted vial that already has a fragranceCode;
            // confirming inserts with the same method rule as FragranceInsertCollector, QR_SCAN
            // when firstBayInserted is true, else CODE_INPUT.
            if (state.fragranceCode != null) {
                ResultDialog(
                    qrCode = state.fragranceCode.toString(),
                    onAddVial = {
                        viewModel.insertFragrance(
                            viewModel.deviceId,
                            state.qrCode,
                            bayType,
                            FragranceSetUpInsertFragranceVialScreenEvent(variant = DeviceControlVariant.V4_DEVICE_CONTROL),
                            if (firstBayInserted.value)
                                FragranceInsertionMethod.QR_SCAN
                            else
                                FragranceInsertionMethod.CODE_INPUT,
                            viewModel.deviceType
                        )
                    },
                    onDismiss = onSheetDismiss,
                    errorMessageResolver = viewModel::errorMessage
                )
            }
        }

        // While loading, an empty full-width box fades in and out; it has no content of its own.
        AnimatedVisibility(
            visible = bayState.value.isLoading,
            modifier = Modifier.fillMaxWidth(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(modifier = Modifier.fillMaxWidth())
        }
        // The emoji row shows only when a serial is pending, no removal has been triggered, the
        // sheet flag is off, and the state is neither Busy nor Connecting.
        if (!removeTriggered.value &&
            !leftFlag.value && selectedSerial.value != null &&
            bayState.value !is SetFragranceScreenUIState.Busy &&
            bayState.value !is SetFragranceScreenUIState.Connecting
        ) {
            // The serial is read once here, so the submit lambda sends this value even though
            // selectedSerial is cleared right after.
            val serial = selectedSerial.value!!
            val emojiString: EmojiString = viewModel.getEmojiString()

            // Submitting sends ScannedEvent for the serial and then clears it; dismissing raises
            // continueFlag instead and also clears the serial, so either way the row leaves
            // composition.
            EmojiStringRow(
                emojiString = emojiString,
                bayType = bayType,
                onSubmit = {
                    viewModel.onUiEvent(ScannedEvent(serial))
                    selectedSerial.value = null

                },
                onDismiss = {
                    continueFlag.value = true
                    selectedSerial.value = null
                }
            )
        }
        // A state parked in bayStateFlag runs the Bluetooth permission step; clearing the flag
        // after resolving removes this block from composition, so each parked state is handled
        // once.
        bayStateFlag.value?.let { state ->
            // A connecting vial is handed on; any other state opens the sheet
            val onResolved: () -> Unit = {
                if (state is SetFragranceScreenUIState.Connecting) {
                    onVialRecognized()
                } else {
                    leftFlag.value = true
                }
            }
            // onConfirmed and onDispose take the same two steps, resolving first and clearing
            // second, so the parked state is routed onward whichever callback fires.
            BluetoothPermissionResolver(
                onConfirmed = {
                    onResolved()
                    bayStateFlag.value = null
                },
                onDispose = {
                    onResolved()
                    bayStateFlag.value = null
                }
            )
        }

    }


}
