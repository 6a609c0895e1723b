/*
 * Loads, shows and changes a diffuser's away mode (geofencing) settings, exposed as a read-only
 * StateFlow of AwayModeSettingsUiState. loadInitialData observes the settings use case and maps
 * progress, values and failures to Loading, AwayModeSettings or InitialSetup; setInitialData
 * writes AwayModeSettings directly instead. Toggling and removing the location run through
 * taskManager and edit the AwayModeSettings state, and most edits are skipped when the state is in
 * another variant. The isDataInitialized flag is set by either way of filling the state, and until
 * then verifyLocationPermission without force always reports the permission as granted.
 */
package com.daldevio.awaymode.settings

import android.app.Application

import com.daldevio.awaymode.GetAwayModeSettingsUseCase
import com.daldevio.awaymode.settings.AwayModeSettingsUiState.AwayModeSettings
import com.daldevio.awaymode.settings.AwayModeSettingsUiState.InitialSetup
import com.daldevio.awaymode.settings.AwayModeSettingsUiState.Loading
import com.daldevio.awaymode.R
import com.daldevio.base.analytics.AwayModeSet
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.DiffuserAwayMode
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.geofencing.ChangeGeofencingStateUseCase
import com.daldevio.datasources.geofencing.service.GeofencePermissionsRevokeWorker
import com.daldevio.datasources.usecase.DeleteDiffuserLocationUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.ErrorCodeMapper

@KoinViewModel
class AwayModeSettingsViewModel(
    application: Application
) : BaseViewModel(application), Loggable {

    override val domain = Domain.AWAYMODE

    override val fileName = "AwayModeSettingsViewModel"

    /**
     * Becomes true once a load emits a value or fails, or after setInitialData, and is never reset
     * to false here.
     */
    private var isDataInitialized = false

    private val getAwayModeSettingsUseCase by inject<GetAwayModeSettingsUseCase>()

    private val changeGeofencingStateUseCase by inject<ChangeGeofencingStateUseCase>()

    private val deleteDiffuserLocationUseCase by inject<DeleteDiffuserLocationUseCase>()

    /**
     * Starts as Loading, and only this class writes it; uiState is the read-only view that
     * observers collect.
     */
    private val _uiState = MutableStateFlow<AwayModeSettingsUiState>(Loading)

    val uiState = _uiState.asStateFlow()

    /**
     * Only enqueues the worker and returns without waiting for the geofences to be removed.
     */
    private fun disableAwayMode() {
        Timber.i(this, "Disabling all geofences", functionName = "disableAwayMode")
        GeofencePermissionsRevokeWorker.enqueue(getApplication<Application>())
    }

    /**
     * Maps a failed request to an error dialog or message. Throwables that are not REST errors
     * show their own message, which may be null.
     */
    private fun handleRequestError(throwable: Throwable) {
        if (ErrorCodeMapper.isRestError(throwable)) {
            // Online state is read once, so the branch below and the isOffline flag passed on
            // agree.
            val isOnline = NetworkUtility.isOnline()
            val shouldShowNoNetwork = !isOnline
            val hasErrorInfo = ErrorCodeMapper.hasRestErrorInfo(throwable, resourceProvider)
            // Errors with their own dialog and offline cases get the full REST error info, with the
            // no-network variant when offline. Other REST errors get a plain message.
            if (hasErrorInfo || !isOnline) {
                handleRestErrorInfo(
                    ErrorCodeMapper.getRestErrorInfo(
                        throwable,
                        resourceProvider,
                        isOffline = shouldShowNoNetwork
                    )
                )
            } else {
                handleError(
                    ErrorCodeMapper.getErrorMessage(throwable, resourceProvider)
                )
            }
        } else {
            handleError(throwable.message)
        }
    }

    private fun isLocationPermissionGranted() = KnownPermissions.isBackgroundLocationPermitted(getApplication<Application>())

    /**
     * Copying an existing AwayModeSettings keeps its flags, such as isRemovingLocation and
     * isChangingState. Any other state is replaced by fresh settings with default flags. The
     * location!! calls throw on a null location, so callers must check it first, as
     * loadInitialData does.
     */
    private fun updateAwayModeSettings(awayModeSettings: DiffuserAwayMode) {
        Timber.i(
            this,
            "Away mode initialized. Is active? - ${awayModeSettings.isActive}",
            functionName = "updateAwayModeSettings"
        )
        _uiState.update { value ->
            val settings = (value as? AwayModeSettings)?.copy(
                isActive = awayModeSettings.isActive,
                location = awayModeSettings.location!!
            ) ?: AwayModeSettings(
                isActive = awayModeSettings.isActive,
                location = awayModeSettings.location!!
            )
            settings
        }
    }

    // Applies the block only while the current state holds away mode settings.
    private fun MutableStateFlow<AwayModeSettingsUiState>.updateAwayModeSettingsSafe(
        block: (AwayModeSettings) -> AwayModeSettings
    ) {
        // The block is applied to the value read here, not to the value update passes in, so a
        // change made in between is overwritten.
        val currentState = value as? AwayModeSettings ?: return
        _uiState.update { block(currentState) }
    }

    /**
     * Returns false only when background location is not permitted and either data is initialized
     * or force is set. For example, before any data has loaded, with the permission missing and
     * force false, it returns true and clears nothing. clearGeofences also enqueues the revoke
     * worker on a false result.
     */
    fun verifyLocationPermission(clearGeofences: Boolean, force: Boolean = false): Boolean {
        if (!isLocationPermissionGranted() && (isDataInitialized || force)) {
            Timber.i(this, "Location permission not granted", functionName = "checkLocationPermission")
            if (clearGeofences) {
                disableAwayMode()
            }
            return false
        }

        return true
    }

    fun loadInitialData(diffuserId: String) {
        val functionName = "loadInitialData"
        Timber.i(this, "Loading initial Away mode data for $diffuserId", functionName = functionName)
        // The call type is the key for this task, and stopDataObservation disposes it along with
        // all other tasks.
        taskManager.executeSafely(callType = OBSERVE_AWAY_MODE_DATA_CALL_TYPE) {
            getAwayModeSettingsUseCase.run(GetAwayModeSettingsUseCase.Request(diffuserId))
                .collectLatest {
                    it.onProgress {
                        _uiState.update { Loading }
                    }.onValue { response ->
                        val awayMode = response.diffuserAwayMode
                        // A stored location means away mode was set up before; without one the
                        // setup screen is shown.
                        if (awayMode.location != null) {
                            // Passing isActive as clearGeofences removes geofences only when away
                            // mode was on.
                            verifyLocationPermission(awayMode.isActive, true)
                            updateAwayModeSettings(awayMode)
                        } else {
                            _uiState.update {
                                // The setup state shows the actual permission state.
                                InitialSetup(hasLocationPermission = isLocationPermissionGranted())
                            }
                        }
                        // Set after both branches, so later permission checks without force can
                        // report a missing permission.
                        isDataInitialized = true
                    }.onFail {
                        Timber.e(this, "Error when loading away mode data for $diffuserId", it, functionName)
                        // On failure the screen falls back to setup, using the real permission
                        // state, and an OK dialog explains the error.
                        _uiState.update {
                            InitialSetup(hasLocationPermission = isLocationPermissionGranted())
                        }
                        handleErrorWithOkDialog(
                            title = R.string.global_uh_oh,
                            message = R.string.away_mode_error_unable_to_load_data
                        )
                        isDataInitialized = true
                    }
                }
        }
    }

    fun setInitialData(diffuserLocation: DiffuserLocation, isAwayModeActive: Boolean) {
        Timber.i(this, "Setting initial Away mode data", functionName = "setInitialData")
        // Always forces the check and clears geofences when the permission is missing, whatever
        // isDataInitialized holds.
        verifyLocationPermission(true, true)
        _uiState.update {
            AwayModeSettings(
                isActive = isAwayModeActive,
                location = diffuserLocation,
            )
        }
        isDataInitialized = true
    }

    fun onRemoveLocation(diffuserId: String) {
        // The state is read inside the task, so nothing is requested unless it is AwayModeSettings
        // at that moment.
        taskManager.executeSafely(callType = "com.daldevio.android.call_type.delete_location") {
            val funName = "onRemoveLocation"
            val awayModeState = _uiState.value
            if (awayModeState is AwayModeSettings) {
                deleteDiffuserLocationUseCase.run(DeleteDiffuserLocationUseCase.DeleteLocationRequest(diffuserId)).collectLatest {
                    it.onProgress {
                        _uiState.update {
                            // Progress rebuilds from the snapshot read before the request. Failure
                            // resets isRemovingLocation to false on the current state.
                            awayModeState.copy(isRemovingLocation = true)
                        }
                    }.onValue {
                        _uiState.update {
                            // Once the location is deleted the screen returns to setup, with the
                            // current permission state.
                            InitialSetup(isLocationPermissionGranted())
                        }
                    }.onFail {
                        Timber.e(this, "Error when removing Away mode location for $diffuserId", it, funName)
                        // Only an AwayModeSettings state is changed; any other state is kept as it
                        // is.
                        _uiState.update { current -> (current as? AwayModeSettings)?.copy(isRemovingLocation = false) ?: current }
                        handleRequestError(it)
                    }
                }
            }
        }
    }

    /**
     * The state is changed before the request: isActive takes the requested value and
     * isChangingState is true until a result arrives. On success the value is kept; on failure
     * isActive is set to the opposite. For example, enabling (true) that fails leaves isActive
     * false.
     */
    fun onToggleAwayMode(diffuserId: String, isEnableAwayMode: Boolean, isRefreshAwayMode: Boolean, diffuserLocation: DiffuserLocation) {
        val funName = "onToggleAwayMode"
        _uiState.updateAwayModeSettingsSafe { settings ->
            settings.copy(isActive = isEnableAwayMode, isChangingState = true)
        }
        taskManager.executeSafely(callType = "com.daldevio.android.call_type.set_geofencing_type") {
            changeGeofencingStateUseCase.run(
                ChangeGeofencingStateUseCase.RequestValues(
                    diffuserId = diffuserId,
                    isGeofencingEnabled = isEnableAwayMode,
                    location = diffuserLocation
                )
            ).collectLatest {
                it.onValue {
                    Timber.i(
                        this,
                        "Away mode state of $diffuserId changed to: $isEnableAwayMode",
                        functionName = funName
                    )
                    // The analytics event is logged only after the server accepted the change.
                    logEvent(
                        AwayModeSet(
                            flow = AnalyticsAppFlow.AWAY_MODE_V2,
                            isOn = isEnableAwayMode,
                            deviceId = diffuserId
                        )
                    )
                    // isRefreshAwayMode is stored so the screen can tell a refresh apart from a
                    // user toggle, until resetRefreshState clears it.
                    _uiState.updateAwayModeSettingsSafe { settings ->
                        settings.copy(
                            isActive = isEnableAwayMode,
                            isChangingState = false,
                            isRefreshAwayMode = isRefreshAwayMode
                        )
                    }
                }.onFail {
                    Timber.e(this, "Error when changing away mode state for $diffuserId", it, funName)
                    _uiState.updateAwayModeSettingsSafe { settings ->
                        settings.copy(
                            isActive = !isEnableAwayMode,
                            isChangingState = false,
                            isRefreshAwayMode = isRefreshAwayMode
                        )
                    }
                    // Failures during a refresh change the state without showing an error.
                    if (!isRefreshAwayMode) {
                        handleRequestError(it)
                    }
                }
            }
        }
    }

    /**
     * Clears the refresh marker set by onToggleAwayMode; it does nothing if the state is not
     * AwayModeSettings.
     */
    fun resetRefreshState() {
        _uiState.updateAwayModeSettingsSafe {
            it.copy(isRefreshAwayMode = false)
        }
    }

    fun stopDataObservation() {
        // Cancels the settings observation and any pending toggle or removal tasks alike.
        taskManager.disposeAll()
    }

    companion object {
        private const val OBSERVE_AWAY_MODE_DATA_CALL_TYPE = "com.daldevio.android.call_type.observe_away_mode_data"
    }
}
