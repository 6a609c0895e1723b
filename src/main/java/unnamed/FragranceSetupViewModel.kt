/*
 * Holds the fragrance setup screen's state as separate StateFlows: per-bay data plus the diffuser
 * name, a boolean toggled by the skip-bay dialog events, the current fragrance dialog, and the
 * selected bottom-sheet screen. onUiEvent maps each incoming screen event to a write on one of
 * these flows, or, for a saved fragrance, to updateBay. observeBays starts a single background
 * collection of the bays use case that replaces the whole bay state on every value. updateBay then
 * merges a locally saved fragrance into that state. A later use-case emission overwrites the
 * merge.
 */
package unnamed

import android.app.Application
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject

class FragranceSetupViewModel(
    application: Application,
): BaseViewModel(application) {
    /**
     * Resolved lazily through Koin on first access, which happens inside the observeBays task.
     */
    private val useCase: ObserveDiffuserBaysUseCase by inject()

    /**
     * Both bayData and diffuserName live here; observeBays replaces it wholesale, while updateBay
     * rebuilds it around one changed bay.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Set to true when the skip-bay confirmation dialog is shown and to false when it is
     * dismissed; nothing else here writes it.
     */
    private val _observingState = MutableStateFlow(false)
    val observingFlow = _observingState.asStateFlow()

    /**
     * A null value means no fragrance dialog is showing; the camera-permission results both clear
     * it.
     */
    private val _dialogState = MutableStateFlow<Fragrance?>(null)
    val dialogStateFlow = _dialogState.asStateFlow()


    /**
     * Holds the bottom-sheet screen last chosen through ChangeBottomSheetScreenName, and it stays
     * null until then.
     */
    private val _selectedState = MutableStateFlow<Fragrance?>(null)
    val selectedState = _selectedState.asStateFlow()

    /**
     * The when is exhaustive over the handled event types, and each branch only overwrites one
     * flow, so repeated events are idempotent.
     */
    fun onUiEvent(fragranceSetupScreenUIEvent: DiffuserDetailsEvent) {
        when (fragranceSetupScreenUIEvent) {
            is DiffuserDetailsEvent.ShowSkipBayConfirmationDialog -> {
                _observingState.update {
                    true
                }
            }

            is DiffuserDetailsEvent.DismissSkipBayConfirmationDialog -> {
                _observingState.update {
                    false
                }
            }

            is DiffuserDetailsEvent.CameraPermissionDenied -> {
                _dialogState.update {
                    null
                }
            }
            is DiffuserDetailsEvent.CameraPermissionGranted -> {
                _dialogState.update {
                    null
                }
            }
            is DiffuserDetailsEvent.KnownScanFragranceVialClicked -> {
                // Known vial clicks and change-fragrance clicks lead to the same ScanFragrance
                // dialog.
                _dialogState.update {
                    Fragrance.ScanFragrance
                }
            }
            is DiffuserDetailsEvent.KnownChangeFragranceClicked -> {
                _dialogState.update {
                    Fragrance.ScanFragrance
                }
            }

            is DiffuserDetailsEvent.UnknownScanFragranceVialClicked -> {
                // Carries the event's vial id, bay type and diffuser name into the dialog value so
                // the dialog can act on that specific bay.
                _dialogState.update {
                    Fragrance.UnknownFragrance(
                        fragranceSetupScreenUIEvent.vialId,
                        fragranceSetupScreenUIEvent.diffuserBayType,
                        fragranceSetupScreenUIEvent.diffuserName
                    )
                }
            }
            is DiffuserDetailsEvent.ChangeBottomSheetScreenName -> {
                _selectedState.update {
                    fragranceSetupScreenUIEvent.selectedBottomSheetScreenName
                }
            }
            is DiffuserDetailsEvent.FragranceSaved -> {
                // A FragranceSaved event with null data is ignored and leaves the bay state
                // untouched.
                fragranceSetupScreenUIEvent.savedFragranceData?.let {
                    updateBay(fragranceSetupScreenUIEvent.diffuserBayType, it)
                }
            }
        }
    }

    fun observeBays(deviceId: String) {
        // Launching is skipped while taskManager reports this key as running, so a second call,
        // even with another deviceId, starts no new collection.
        if (!taskManager.isRunning("com.daldevio.android.call_type.observe_diffuser_bays")) {
            taskManager.launch("com.daldevio.android.call_type.observe_diffuser_bays", dispatcher = LocalDispatchers.IO) {
                useCase
                    .run(ObserveDiffuserBaysUseCase.BaysRequest(deviceId = deviceId))
                    .collect { event ->
                        when (event) {
                            is InProgress -> Logger.i(this@FragranceSetupViewModel, "Starting to observe DeviceBays")
                            is Value -> {
                                // Bays whose value or fragrance is null are left out, so an
                                // emptied bay disappears from the map rather than being stored as
                                // empty.
                                val newData = mutableMapOf<DiffuserBayType, BayState>()
                                event.responseValues.bays.entries.forEach { (key, value) ->
                                    value?.fragrance?.let { fragrance ->
                                        newData[key] = BayState(
                                            fragrance,
                                            value.isSmartVial,
                                            vialId = value.vialId
                                        )
                                    }
                                }
                                // This replaces the state instead of merging, so any bay added by
                                // updateBay and absent from this emission is dropped.
                                _uiState.update {
                                    UiState(bayData = newData, diffuserName = event.responseValues.diffuserName)
                                }
                            }

                            is Fail -> Logger.w(this@FragranceSetupViewModel, "Get diffuser bays error", event.throwable)
                        }
                    }
            }
        }
    }

    /**
     * isSmartVial is derived from the display code length: "A1B2" gives true and "A1B" gives
     * false, and vialId is always null for a locally saved bay.
     */
    fun updateBay(
        bayType: DiffuserBayType,
        fragranceEntity: FragranceEntity,
    ) {
        // The saved bay goes into the map first, and existing bays are copied only where their key
        // is absent, so the new value wins. diffuserName is copied from currentState.
        _uiState.getAndUpdate { currentState ->
            UiState(
                diffuserName = currentState.diffuserName,
                bayData =
                    mutableMapOf(bayType to BayState(fragranceEntity, fragranceEntity.displayVialCode.length == 4, null)).apply {
                        currentState.bayData.forEach { (key, value) ->
                            if (!containsKey(key)) {
                                put(key, value)
                            }
                        }
                    },
            )
        }
    }

    /**
     * Reads the current snapshot, so before the first use-case value it returns the default
     * UiState's name.
     */
    fun getFragranceLabel(): EmojiString = uiState.value.diffuserName
}
