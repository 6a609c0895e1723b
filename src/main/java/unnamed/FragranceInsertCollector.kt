/*
 * Reads one bay's UI state and turns each kind of state into side effects. A failure goes to
 * onFailed, a connecting or scanned state sets bayStateFlag or continueFlag, and an inserted vial
 * either calls viewModel.insertFragrance or logs a smart-vial insertion. collect reads
 * bayState.value only when called, so the caller must call it again each time that state changes.
 * All results leave through the shared MutableState flags and the view model, which
 * SetFragranceContentLambda also reads and writes.
 */
package unnamed

import com.daldevio.base.analytics.DeviceControlVariant
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.FragranceSetUpInsertFragranceVialScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class FragranceInsertCollector(
    private val onFailed: (String?) -> Unit,
    private val bayType: DiffuserBayType,
    private val viewModel: SetFragranceViewModel,
    private val bayState: State<SetFragranceScreenUIState>,
    private val bayStateFlag: MutableState<SetFragranceScreenUIState?>,
    private val continueFlag: MutableState<Boolean>,
    private val firstBayDone: MutableState<Boolean>,
    private val secondBayInserted: MutableState<Boolean>,
    private val firstBayInserted: MutableState<Boolean>
) {
    suspend fun collect() {
        // The state is captured once, so the smart casts in each branch apply to that snapshot;
        // any state not listed falls through to the empty else branch.
        when (val state = bayState.value) {
            is SetFragranceScreenUIState.Failed ->{
                onFailed(state.errorMessage)
            }
            is SetFragranceScreenUIState.Connecting ->{
                // A connecting state with a vial is parked in bayStateFlag for the content to
                // resolve; with no vial, continueFlag is raised instead.
                if (state.hasVial) bayStateFlag.value = bayState.value
                else continueFlag.value = true
                // When connecting is done, which flag is cleared depends on the bay: FIRST_BAY
                // clears firstBayDone, and any other bay clears secondBayInserted.
                if (state.isDone) if (bayType == DiffuserBayType.FIRST_BAY) {
                    firstBayDone.value = false
                } else secondBayInserted.value = false
            }
            is SetFragranceScreenUIState.Inserted ->{
                // A non-smart vial with nothing in flight and no fragranceCode yet is inserted
                // through the view model; the method is QR_SCAN when firstBayInserted is true,
                // else CODE_INPUT.
                if (!state.isBusy && !state.isLoading && !state.isSmartVial && state.fragranceCode == null) viewModel.insertFragrance(
                    viewModel.deviceId,
                    state.qrCode,
                    bayType,
                    FragranceSetUpInsertFragranceVialScreenEvent(variant = DeviceControlVariant.V4_DEVICE_CONTROL),
                    if (firstBayInserted.value)
                        FragranceInsertionMethod.QR_SCAN
                    else
                        FragranceInsertionMethod.CODE_INPUT,
                    viewModel.deviceType
                ) else if (state.isSmartVial && state.isBusy) {
                    // A busy smart vial is only logged with method SMART_VIAL before continueFlag
                    // is raised; inserted states that match neither branch do nothing.
                    viewModel.logFragranceAdded(
                        viewModel.deviceId,
                        state.qrCode,
                        bayType,
                        FragranceSetUpInsertFragranceVialScreenEvent(variant = DeviceControlVariant.V4_DEVICE_CONTROL),
                        FragranceInsertionMethod.SMART_VIAL,
                        viewModel.deviceType
                    )
                    continueFlag.value = true
                }

            }
            is SetFragranceScreenUIState.Scanned ->{
                bayStateFlag.value = state
            }
            else -> {}

        }
    }
}
