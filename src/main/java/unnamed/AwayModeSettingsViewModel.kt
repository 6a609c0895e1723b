/*
 * Holds the away mode screen state for one diffuser as a single StateFlow that moves between
 * Loading, InitialSetup and AwayModeSettings. Loading, removing a location and toggling away mode
 * each run a use case flow inside taskManager.executeSafely, and every progress, value or failure
 * event rewrites that shared state. The initialDataLoaded flag controls whether an unforced
 * permission check may report missing background location permission. That check can also enqueue
 * a worker that disables geofences. Call disposeSubscriptions to stop the running tasks.
 */
package unnamed

import android.app.Application
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AwayModeSet
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.geofencing.service.GeofencePermissionsRevokeWorker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.AwayModeState.AwayModeSettings
import unnamed.AwayModeState.InitialSetup
import unnamed.AwayModeState.Loading

internal class AwayModeSettingsViewModel(application: Application) : BaseViewModel(application), Loggable {

    /**
     * Starts in Loading until the first event arrives. Only this class writes it, and observers
     * read it through stateFlow.
     */
    private val state: MutableStateFlow<AwayModeState> = MutableStateFlow(AwayModeState.Loading)
    val stateFlow: StateFlow<AwayModeState> = state.asStateFlow()

    private val getAwayModeSettingsUseCase: GetAwayModeSettingsUseCase by inject()
    private val setAwayModeUseCase: DiffuserLocationUseCase by inject()
    private val removeLocationUseCase: DiffuserStatusUseCase by inject()

    /**
     * Becomes true once a load settles, whether through a value, a failure or setInitialData.
     * Before that, checkLocationPermission without force returns true even when permission is
     * missing.
     */
    private var initialDataLoaded = false

    //region Loggable
    override val domain = Domain.AWAYMODE
    override val fileName = AwayModeSettingsViewModel::class.java.simpleName
    //endregion

    fun loadInitialData(diffuserId: String) {
        Timber.i(this, "Loading initial Away mode data for $diffuserId", functionName = "loadInitialData")
        // collectLatest cancels the handling of an earlier event when a newer one arrives, so only
        // the latest event is guaranteed to finish updating state.
        taskManager.executeSafely(ongoingCallType = OBSERVE_AWAY_MODE_DATA_CALL_TYPE) {
            getAwayModeSettingsUseCase.run(GetAwayModeSettingsUseCase.AwayModeRequest(diffuserId))
                    .collectLatest { event ->
                        event
                                .onProgress {
                                    state.update { Loading }
                                }
                                .onValue { (settings) ->
                                    when (settings.location) {
                                        // Without a saved location the screen needs setup.
                                        // InitialSetup carries the current permission so the UI
                                        // can prompt for it.
                                        null -> state.update { InitialSetup(hasBackgroundLocationPermission()) }
                                        else -> {
                                            // Uses force because initialDataLoaded is still false
                                            // at this point. settings.isActive is passed as
                                            // clearGeofences, so geofences are disabled only when
                                            // away mode is active and permission is missing.
                                            checkLocationPermission(settings.isActive, force = true)
                                            // Reached only when the location is non-null, which
                                            // the !! in updateAwayModeSettings relies on.
                                            updateAwayModeSettings(settings)
                                        }
                                    }
                                    initialDataLoaded = true
                                }
                                .onFail {
                                    Timber.e(this, "Error when loading away mode data for $diffuserId", it, functionName = "loadInitialData")
                                    // On failure the screen falls back to setup instead of staying
                                    // in Loading, and the data still counts as loaded.
                                    state.update { InitialSetup(hasBackgroundLocationPermission()) }
                                    postTitleMessageRes(
                                            com.daldevio.base.R.string.global_uh_oh,
                                            R.string.away_mode_error_unable_to_load_data
                                    )
                                    initialDataLoaded = true
                                }
                    }
        }
    }

    private fun hasBackgroundLocationPermission() = KnownPermissions.isBackgroundLocationPermitted(application)

    /**
     * Used when the caller already has the location and flag. If permission is missing, geofences
     * are always disabled.
     */
    fun setInitialData(diffuserLocation: DiffuserLocation, isAwayModeActive: Boolean) {
        Timber.i(this, "Setting initial Away mode data", functionName = "setInitialData")
        checkLocationPermission(clearGeofences = true, force = true)
        state.update { AwayModeSettings(isAwayModeActive, diffuserLocation) }
        initialDataLoaded = true
    }

    fun removeLocation(diffuserId: String) {
        // Acts only when the state is already AwayModeSettings; otherwise nothing is requested.
        // The settings snapshot is taken once, so the progress and failure copies are based on it
        // and overwrite any later change.
        taskManager.executeSafely(ongoingCallType = "com.daldevio.android.call_type.delete_location") {
            (state.value as? AwayModeSettings)?.let { settings ->
                removeLocationUseCase.run(DiffuserStatusUseCase.DiffuserStatusRequest(diffuserId))
                        .collectLatest { event ->
                            event
                                    .onProgress {
                                        state.update { settings.copy(isRemovingLocation = true) }
                                    }
                                    .onValue {
                                        // A successful removal returns the screen to setup.
                                        state.update { InitialSetup(hasBackgroundLocationPermission()) }
                                    }
                                    .onFail {
                                        Timber.e(
                                                this@AwayModeSettingsViewModel,
                                                "Error when removing Away mode location for $diffuserId",
                                                it,
                                                functionName = "onRemoveLocation"
                                        )
                                        // Clears the busy flag and keeps the previous location
                                        // shown.
                                        state.update { settings.copy(isRemovingLocation = false) }
                                        handleError(it)
                                    }
                        }
            }
        }
    }

    fun disableAllGeofences() {
        Timber.i(this, "Disabling all geofences", functionName = "disableAwayMode")
        // Disables geofences through a background worker instead of doing it inline.
        GeofencePermissionsRevokeWorker.enqueue(application)
    }

    /**
     * Returns false only when permission is missing and either loading has finished or force is
     * set. For example, with no permission, force false and data not yet loaded, the result is
     * true and no geofences are disabled.
     */
    fun checkLocationPermission(clearGeofences: Boolean, force: Boolean = false): Boolean {
        return if (!hasBackgroundLocationPermission() && (initialDataLoaded || force)) {
            Timber.i(this, "Location permission not granted", functionName = "checkLocationPermission")
            if (clearGeofences) disableAllGeofences()
            false
        } else {
            true
        }
    }

    fun toggleAwayMode(diffuserId: String, activate: Boolean, diffuserLocation: DiffuserLocation) {
        // Optimistic update that shows the new value with isChangingState true before the request
        // runs. If the state is not AwayModeSettings, nothing changes but the request is still
        // sent.
        updateState(state) { withAwayModeEnabled(activate, it) }
        taskManager.executeSafely(ongoingCallType = "com.daldevio.android.call_type.set_geofencing_type") {
            setAwayModeUseCase.run(DiffuserLocationUseCase.RequestValues(diffuserId, activate, diffuserLocation))
                    .collectLatest { event ->
                        event
                                .onValue {
                                    Timber.i(
                                            this@AwayModeSettingsViewModel,
                                            "Away mode state of $diffuserId changed to: $activate",
                                            functionName = "onToggleAwayMode"
                                    )
                                    logAnalyticsEvent(AwayModeSet(activated = activate, flow = AnalyticsAppFlow.AWAY_MODE_V2, diffuserId = diffuserId))
                                    // Confirms the value and clears the busy flag. This applies
                                    // only if the state is still AwayModeSettings.
                                    updateState(state) { it.copy(isActive = activate, isChangingState = false) }
                                }
                                .onFail {
                                    Timber.e(
                                            this@AwayModeSettingsViewModel,
                                            "Error when changing away mode state for $diffuserId",
                                            it,
                                            functionName = "onToggleAwayMode"
                                    )
                                    // Rolls back to the opposite of the requested value. For
                                    // example, a failed activation leaves isActive false.
                                    updateState(state) { settings -> settings.copy(isActive = !activate, isChangingState = false) }
                                    handleError(it)
                                }
                    }
        }
    }

    /**
     * Cancels all tasks started through taskManager, including the observation started by
     * loadInitialData.
     */
    fun disposeSubscriptions() =
            taskManager.disposeAll()

    //region State helpers
    private fun updateAwayModeSettings(awayModeSettings: AwayModeConfig) {
        Timber.i(this, "Away mode initialized. Is active? - ${awayModeSettings.isActive}", functionName = "updateAwayModeSettings")

        // An existing AwayModeSettings is copied, so flags such as isRemovingLocation and
        // isChangingState keep their values. Any other state is replaced with fresh settings.
        state.update {
            when (it) {
                is AwayModeSettings -> it.copy(
                        isActive = awayModeSettings.isActive,
                        location = awayModeSettings.location!!
                )
                else -> AwayModeSettings(
                        isActive = awayModeSettings.isActive,
                        location = awayModeSettings.location!!
                )
            }
        }
    }

    // Applies the block only while the current state holds away mode settings
    private fun updateState(
            target: MutableStateFlow<AwayModeState>,
            block: (AwayModeSettings) -> AwayModeState,
    ) {
        (target.value as? AwayModeSettings)?.also { settings ->
            state.update { block(settings) }
        }
    }

    /**
     * Marks the state busy. The value and failure branches of toggleAwayMode reset the flag to
     * false.
     */
    private fun withAwayModeEnabled(isActive: Boolean, settings: AwayModeSettings) =
            settings.copy(isActive = isActive, isChangingState = true)
    //endregion

    //region Error helpers
    private fun handleError(throwable: Throwable) = if (throwable.isConnectionError) {
        // Only connection errors check reachability. A silent error or no network produces a REST
        // error dialog with the offline flag; otherwise a resolved message is posted. Other errors
        // pass the raw throwable message, which may be null.
        val isOffline = !NetworkUtility.isOnline()
        if (throwable.isSilentError(resourceProvider) || isOffline) {
            postRestErrorDialog(throwable.createErrorDialogInfo(resourceProvider, offline = isOffline))
        } else {
            postOrGenericError(throwable.getErrorMessage(resourceProvider))
        }
    } else {
        postOrGenericError(throwable.message)
    }
    //endregion

    private companion object {
        //region Call types
        const val OBSERVE_AWAY_MODE_DATA_CALL_TYPE = "com.daldevio.android.call_type.observe_away_mode_data"
        //endregion
    }
}
