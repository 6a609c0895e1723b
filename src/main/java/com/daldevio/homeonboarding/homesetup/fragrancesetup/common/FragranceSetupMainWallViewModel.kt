/*
 * Holds the fragrance-setup screen state for one diffuser. It mirrors the diffuser's bays from a
 * long-running observation, routes screen events to dialog, bottom-sheet and camera-permission
 * flows, and removes vials from bays. startDiffuserBaysObservation must run first, because it
 * stores the device id that removal needs; until then removal reports failure at once. Removal may
 * clear the bays before any request finishes, removes each chosen bay through
 * RemoveFragranceUseCase on the IO dispatcher, and restores a bay from the pre-removal snapshot
 * when that bay fails. The shared isDumbFragrancesRemovalInProgress flag ties the two paths
 * together: while a clearing removal runs, the observer drops updates in which no bay has an
 * auto-detected vial id.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.common

import android.app.Application
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.usecase.RemoveFragranceUseCase
import com.daldevio.homeonboarding.common.usecase.ObserveDeviceBaysUseCase
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common.FragranceSetupBottomSheetType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.BayFragranceState
import unnamed.FragranceSetupUiState

@KoinViewModel
class FragranceSetupMainWallViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Set only inside the observation coroutine in startDiffuserBaysObservation. It stays null
     * until that coroutine has started, and removeVials treats null as an immediate failure.
     */
    private var diffuserId: String? = null
    private val observeDeviceBaysUseCase: ObserveDeviceBaysUseCase by inject()

    internal val removeFragranceUseCase: RemoveFragranceUseCase by inject()

    internal val _uiState = MutableStateFlow<FragranceSetupUiState>(FragranceSetupUiState())
    val uiState: StateFlow<FragranceSetupUiState> = _uiState.asStateFlow()

    /**
     * True while the legacy skip-bay dialog should show. It is only set when the home-onboarding
     * refresh flag is off, and OnDismissSkipBayConfirmationDialog clears it.
     */
    private val _openSkipBayConfirmationDialogState = MutableStateFlow(false)
    val openSkipBayConfirmationDialogState = _openSkipBayConfirmationDialogState.asStateFlow()

    /**
     * Names the bottom sheet waiting on a camera-permission check. It is set to ScanFragrance on
     * the legacy path and reset to null once permission is granted or denied.
     */
    private val _checkCameraPermissionForState =
        MutableStateFlow<FragranceSetupBottomSheetName?>(null)
    val checkCameraPermissionForState = _checkCameraPermissionForState.asStateFlow()

    private val _selectedBottomSheetScreenNameState =
        MutableStateFlow<FragranceSetupBottomSheetName?>(null)
    val selectedBottomSheetScreenNameState = _selectedBottomSheetScreenNameState.asStateFlow()

    private val _selectedBottomSheetTypeState =
        MutableStateFlow<FragranceSetupBottomSheetType?>(null)
    val selectedBottomSheetTypeState = _selectedBottomSheetTypeState.asStateFlow()

    /**
     * Volatile because removal jobs and the observer read and write it from IO coroutines. It is
     * set only when removeVials clears the bays. It is reset when the observer sees every bay
     * empty or null, or when a retried removal fails.
     */
    @Volatile
    private var isDumbFragrancesRemovalInProgress = false

    val diffuserName: EmojiString?
        get() = uiState.value.diffuserName

    /**
     * With filterForDumbVials true, only bays whose vial is not both smart and auto-detected are
     * removed; with false, every bay whose fragrance has an id is removed. onComplete gets true
     * only if no bay hit a Fail or an exception. It is called with false at once when no device id
     * is known or no job is launched.
     */
    private fun removeVials(
        filterForDumbVials: Boolean = true,
        onComplete: (Boolean) -> Unit = {}
    ) {
        val deviceId = diffuserId ?: run { onComplete(false); return }

        val currentState = _uiState.value
        val currentBays = currentState.bays

        // Check if there are any smart vials in the list
        val hasAnySmartVial = currentBays.values.any { bayState ->
            bayState.isSmartVial && bayState.isVialIdAutoDetected
        }

        // Clear the bays right away while the removal runs
        val snapshotDiffuserName = _uiState.value.diffuserName
        // The bays are cleared up front only when every bay with a vial will be removed: either
        // filtering is off, or there is no smart auto-detected vial to keep. Example: bays A
        // (smart, auto-detected) and B (plain) with filter true keep the UI as is and remove only
        // B; with filter false both go and the screen empties right away.
        if (!(filterForDumbVials && hasAnySmartVial)) {
            isDumbFragrancesRemovalInProgress = true
            _uiState.update {
                FragranceSetupUiState(
                    bays = emptyMap(),
                    diffuserName = snapshotDiffuserName
                )
            }
        }

        // The filter below works on currentBays, the snapshot read before clearing, so it still
        // sees the vials the UI just hid.
        val removeDumbVialsJob = taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            try {
                // Identify which bays have vials to remove based on filter
                val baysWithVialsToRemove = currentBays.entries.filter { (_, bayState) ->
                    bayState.fragrance.hasId() &&
                            (!filterForDumbVials || !(bayState.isSmartVial && bayState.isVialIdAutoDetected))
                }.toList()

                // Stays true only if no bay hits a Fail event or an exception. One failing bay
                // does not stop the loop from trying the rest.
                var allRemovalsSuccessful = true

                // Remove vials from each bay that needs removal
                for ((bayType, _) in baysWithVialsToRemove) {
                    try {
                        removeFragranceUseCase.run(
                            RemoveFragranceUseCase.Request(
                                deviceId = deviceId,
                                bayType = bayType
                            )
                        ).collect { event ->
                            when (event) {
                                is Value -> {
                                    Timber.i(
                                        loggable = this@FragranceSetupMainWallViewModel,
                                        message = "Removed vial from bay: ${bayType}"
                                    )
                                    // Writes an empty DataFragranceEntity. After the up-front
                                    // clear, this also puts the bay key back into the map, moved
                                    // to the front of the order.
                                    updateFragranceLocally(
                                        bayType = bayType,
                                        fragranceEntity = DataFragranceEntity()
                                    )
                                }

                                is Fail -> {
                                    Timber.e(
                                        loggable = this@FragranceSetupMainWallViewModel,
                                        message = "Remove fragrance error",
                                        t = event.throwable
                                    )
                                    allRemovalsSuccessful = false
                                    // Puts back the pre-removal state of just this bay; bays
                                    // already removed stay empty.
                                    restoreBayLocally(bayType, currentBays[bayType])
                                }

                                is InProgress -> {
                                    // Shows the bay as empty while the request is still running,
                                    // so a later Fail has to restore it.
                                    updateFragranceLocally(
                                        bayType = bayType,
                                        fragranceEntity = DataFragranceEntity()
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(
                            loggable = this@FragranceSetupMainWallViewModel,
                            message = "Error removing vial",
                            t = e
                        )
                        allRemovalsSuccessful = false
                        // Restores only this bay from the snapshot taken before clearing.
                        restoreBayLocally(bayType, currentBays[bayType])
                    }
                }
                // Reached even when some bays failed; the caller decides whether to retry.
                onComplete(allRemovalsSuccessful)
            } catch (e: Exception) {
                Timber.e(
                    loggable = this@FragranceSetupMainWallViewModel,
                    message = "Error in removeDumbVials",
                    t = e
                )
                onComplete(false)
            }
        }

        // A null job means nothing was launched, so the callback must fire here or the retry logic
        // in the caller would never run.
        if (removeDumbVialsJob == null) {
            onComplete(false)
        }
    }

    /**
     * Puts the given bay first and copies the other bays after it in their current order: bays {A,
     * B, C} updated at B become {B, A, C}. isSmartVial is true only when vialCodeOverride has
     * exactly four characters. vialId is set to null, and isVialIdAutoDetected takes the
     * BayFragranceState default.
     */
    internal fun updateFragranceLocally(
        bayType: DiffuserBayType,
        fragranceEntity: DataFragranceEntity
    ) {
        _uiState.update { state ->
            val isSmartVial = fragranceEntity.vialCodeOverride.length == 4

            val updatedBays = mutableMapOf(
                bayType to BayFragranceState(
                    fragrance = fragranceEntity,
                    isSmartVial = isSmartVial,
                    vialId = null
                )
            )

            for ((existingKey, existingValue) in state.bays) {
                if (!updatedBays.containsKey(existingKey)) {
                    updatedBays[existingKey] = existingValue
                }
            }

            // The previous diffuserName is kept; every other field takes the constructor defaults.
            FragranceSetupUiState(
                bays = updatedBays,
                diffuserName = state.diffuserName
            )
        }
    }

    /**
     * A null snapshot means the bay was absent before removal, so nothing is restored. The +
     * operator replaces an existing entry in place or appends a new one and leaves the other bays
     * untouched.
     */
    private fun restoreBayLocally(bayType: DiffuserBayType, bayState: BayFragranceState?) {
        if (bayState == null) return
        _uiState.update { state ->
            FragranceSetupUiState(
                bays = state.bays + (bayType to bayState),
                diffuserName = state.diffuserName
            )
        }
    }

    /**
     * Routes each screen event to one of the state flows or to removal. The refresh feature flag
     * decides between the bottom-sheet path and the legacy dialog or permission-check path.
     */
    fun setFragranceSetupScreenUIEvent(fragranceSetupScreenUIEvent: FragranceSetupScreenUIEvent) {
        when (fragranceSetupScreenUIEvent) {
            is FragranceSetupScreenUIEvent.OnShowSkipBayConfirmationDialog -> {
                // ✅ Flag: Different path based on feature enabled/disabled
                if (FeatureFlags.Remote.isHomeOnboardingRefreshEnabled()) {
                    _selectedBottomSheetTypeState.update { FragranceSetupBottomSheetType.OnlyOneFragrance }
                } else {
                    _openSkipBayConfirmationDialogState.update { true }
                }
            }

            is FragranceSetupScreenUIEvent.OnDismissSkipBayConfirmationDialog -> {
                _openSkipBayConfirmationDialogState.update { false }
            }

            is FragranceSetupScreenUIEvent.OnCameraPermissionDenied -> {
                // Both permission outcomes only clear the pending target here.
                _checkCameraPermissionForState.update { null }
            }

            is FragranceSetupScreenUIEvent.OnCameraPermissionGranted -> {
                _checkCameraPermissionForState.update { null }
            }

            is FragranceSetupScreenUIEvent.OnKnownScanFragranceVialClicked,
            is FragranceSetupScreenUIEvent.OnKnownChangeFragranceClicked -> {
                if (FeatureFlags.Remote.isHomeOnboardingRefreshEnabled()) {
                    _selectedBottomSheetTypeState.update { FragranceSetupBottomSheetType.ScanFragrance() }
                } else {
                    _checkCameraPermissionForState.update { FragranceSetupBottomSheetName.ScanFragrance }
                }
            }

            is FragranceSetupScreenUIEvent.OnRemoveAllVials -> {
                val filterForDumbVials = fragranceSetupScreenUIEvent.filterForDumbVials
                // If the first attempt reports any failure, removal runs once more. Only a failed
                // retry resets the in-progress flag, so a successful retry leaves it set until the
                // observer sees all bays empty or null.
                removeVials(
                    filterForDumbVials = filterForDumbVials,
                    onComplete = { allRemovalsSuccessful: Boolean ->
                        if (!allRemovalsSuccessful) {
                            // Single retry, with the same filter the first call used. The retry
                            // does not retry again.
                            removeVials(filterForDumbVials = filterForDumbVials, onComplete = { success ->
                                if (!success) {
                                    isDumbFragrancesRemovalInProgress = false
                                }
                            })
                        }
                    })
            }

            is FragranceSetupScreenUIEvent.OnChangeBottomSheetType -> {
                _selectedBottomSheetTypeState.update { fragranceSetupScreenUIEvent.selectedBottomSheetType }
            }

            is FragranceSetupScreenUIEvent.OnFragranceSaved -> {
                // A null savedFragranceData is ignored and the bays stay unchanged.
                fragranceSetupScreenUIEvent.savedFragranceData?.let { fragranceEntity ->
                    updateFragranceLocally(
                        bayType = fragranceSetupScreenUIEvent.diffuserBayType,
                        fragranceEntity = fragranceEntity
                    )
                }
            }
        }
    }

    fun startDiffuserBaysObservation(
        deviceId: String
    ) {
        // Only one observation runs at a time. A second call, even with another deviceId, returns
        // without changing diffuserId.
        if (taskManager.isRunning("com.daldevio.android.call_type.observe_diffuser_bays")) {
            return
        }
        taskManager.launch(
            callType = "com.daldevio.android.call_type.observe_diffuser_bays",
            coroutineDispatcher = LocalDispatchers.IO,
        ) {
            this@FragranceSetupMainWallViewModel.diffuserId = deviceId
            observeDeviceBaysUseCase.run(
                ObserveDeviceBaysUseCase.ObserveDeviceBaysRequestValues(
                    deviceId = deviceId,
                )
            ).collect { fragranceHistoryListEvent ->
                when (fragranceHistoryListEvent) {
                    is InProgress -> {
                        Timber.i(
                            loggable = this@FragranceSetupMainWallViewModel,
                            message = "Starting to observe DeviceBays"
                        )
                    }

                    is Fail -> {
                        Timber.w(
                            loggable = this@FragranceSetupMainWallViewModel,
                            message = "Get diffuser bays error",
                            t = fragranceHistoryListEvent.throwable
                        )
                    }

                    is Value -> {
                        fragranceHistoryListEvent.responseValues.let { responseValues ->
                            val bays = responseValues.bays

                            // Skip processing if removal is in progress and there are still dumb vials in the list, i.e. vialIdAutoDetected is false
                            if (isDumbFragrancesRemovalInProgress && bays.values.none { it?.isEmpty() == false }) {
                                isDumbFragrancesRemovalInProgress = false
                            }
                            // While the flag stays set, an update in which no bay has an
                            // auto-detected vial id is dropped, so the bays cleared by removal are
                            // not overwritten by it.
                            if (isDumbFragrancesRemovalInProgress && bays.values.none { it?.isVialIdAutoDetected == true }) {
                                return@let
                            }

                            // Bays with a null entry or no fragrance are left out; the
                            // LinkedHashMap keeps the order of the response map.
                            val bayFragranceStates = LinkedHashMap<DiffuserBayType, BayFragranceState>().apply {
                                for ((diffuserBayType, deviceBay) in bays) {
                                    val fragranceEntity = deviceBay?.fragrance
                                    if (
                                        deviceBay != null
                                        && fragranceEntity != null
                                    ) {
                                        put(
                                            diffuserBayType,
                                            BayFragranceState(
                                                fragrance = fragranceEntity,
                                                isSmartVial = deviceBay.isSmartVial,
                                                vialId = deviceBay.vialId,
                                                isVialIdAutoDetected = deviceBay.isVialIdAutoDetected
                                            )
                                        )
                                    }
                                }
                            }

                            // Replaces the whole state, so changes made by updateFragranceLocally
                            // last only until the next observed value.
                            _uiState.update {
                                FragranceSetupUiState(
                                    bays = bayFragranceStates,
                                    diffuserName = responseValues.diffuserName
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    fun stopDiffuserBaysObservation() {
        // Calls the same taskManager that launches both the observation and the removal jobs.
        taskManager.disposeAllGracefully()
    }
}
