/*
 * Drives turning away mode on and off for the device named by diffuserId. It checks background
 * location permission, resolves a location, sends the enabled flag and location through
 * DiffuserLocationUseCase, and then registers a geofence through RegisterGeofenceUseCase. The UI
 * reads two flows: one for the screen state (InitialValue, Loaded, LoadingFailed, Stopped) and one
 * for the pending permission step. observeDiffuser moves the screen state to Loaded, and most
 * setters change nothing until it has. While awaitingGeofence is set, lastAwayModeRequest keeps
 * changeInProgress true until the observed device reports the requested away mode state.
 */
package unnamed

import android.app.Application
import android.location.Location
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AwayModeSet
import com.daldevio.base.analytics.LocationPermissionUpdated
import com.daldevio.base.analytics.LocationPrimer
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.entities.FailedToLoadDiffuserException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.rx.Optional
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.datasources.geofencing.service.GeofencePermissionsRevokeWorker
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber

class SetupAwayModeViewModel(
    val diffuserId: String,
    application: Application
) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "SetupAwayModeViewModel"

    /**
     * Koin injections resolved lazily on first use; only observeDiffuser uses this one.
     */
    val locationUseCase: ObserveDiffuserUseCase2 by inject()
    /**
     * Used only by startGeofencing to send the enabled flag together with the location for
     * diffuserId.
     */
    private val diffuserRepository : DiffuserLocationUseCase by inject()
    /**
     * Used only by onLocationPermissionChanged to register the geofence once a location is known.
     */
    val awayModeUseCase : RegisterGeofenceUseCase by inject()

    /**
     * Set only when observeDiffuser actually launches, so a repeated call while observing keeps
     * the first job; stopObserving cancels it.
     */
    private var observeJob: Job? = null

    /**
     * Null means no permission dialog step is pending; handlers reset it to null before or after
     * acting so a stale step is not shown twice.
     */
    private val _permissionState = MutableStateFlow<PermissionStep?>(null)
    val permissionStateFlow: StateFlow<PermissionStep?> = _permissionState.asStateFlow()

    /**
     * Starts as InitialValue with isEnabled true until observeDiffuser delivers the device.
     */
    private val _uiState = MutableStateFlow<DiffuserState>(DiffuserState.InitialValue(isEnabled = true))
    val uiStateFlow: StateFlow<DiffuserState> = _uiState.asStateFlow()

    private var diffuserName: EmojiString = EmojiString("")

    /**
     * When true, a successful request leaves changeInProgress set and a disable is not forced
     * locally; the observer clears progress once the device matches.
     */
    private var awaitingGeofence = false

    private val _locationUpdate = MutableStateFlow<DiffuserLocation?>(null)
    val locationUpdateFlow : StateFlow<DiffuserLocation?> = _locationUpdate.asStateFlow()

    /**
     * Holds the enabled value sent while awaitingGeofence, and null otherwise or after a failed
     * request; observeDiffuser compares it with the device's awayMode.enabled.
     */
    private var lastAwayModeRequest: Boolean? = null

    /**
     * Disabling skips every permission check and reuses the stored location. Enabling with
     * background location missing only publishes ASK_FOR_LOCATION_PERMISSION.
     * handleLocationPermission looks for that step the next time it is called.
     */
    fun toggleAwayMode(enableAwayMode: Boolean) {
        try {
            if (enableAwayMode) {
                if (isBackgroundLocationMissing()) {
                    val currentState = PermissionState.getState(false)
                    logAnalyticsEvent(
                        LocationPrimer(
                            currentState
                        )
                    )
                    _permissionState.update { PermissionStep.ASK_FOR_LOCATION_PERMISSION }
                }
                else {
                    val currentState = PermissionState.getState(true)
                    logAnalyticsEvent(
                        LocationPrimer(
                            currentState
                        )
                    )
                    handleLocationPermission()
                }
            } else {
                startGeofencing(false,false)
            }
        } catch (ex: Exception) {
            Timber.w(this, "Failed to toggle away mode. $ex")
        }
    }

    /**
     * Logs the permission result only when the permission step was pending. If Loaded already
     * holds a location, it asks the UI whether to replace it. Otherwise it enables away mode with
     * a freshly resolved device location.
     */
    fun handleLocationPermission(){
        if (_permissionState.value == PermissionStep.ASK_FOR_LOCATION_PERMISSION){
            logAnalyticsEvent(LocationPermissionUpdated(
                permissionState = PermissionState.getState(!isBackgroundLocationMissing()),
                permissionPlace = PermissionPlace.SETTING
            ))
        }
        // Cleared first so the branch below can publish its own step, or none.
        _permissionState.update { null }
        // A known location lets the user choose whether to replace it
        if ((_uiState.value as? DiffuserState.Loaded)?.diffuserLocation != null)
            _permissionState.update { PermissionStep.ASK_IF_UPDATE_LOCATION }
        else
        {
            // Progress is set before the task launches so the UI shows it while the location is
            // still being resolved.
            setChangeInProgress(true)
            startGeofencing(true, true)
        }
    }
    /**
     * Enables away mode and always fetches a fresh device location instead of reusing the stored
     * one.
     */
    fun startGeofencingOnly(){
        startGeofencing(true, true)
        _permissionState.update { null }
    }

    /**
     * Enables with the location already held in Loaded. The direct state update makes the switch
     * and location show at once, without waiting for the IO task.
     */
    fun updateLocationFromState() {
        startGeofencing(true, false)
        _permissionState.update { null }
        updateGeofencingWithLocation(true,(_uiState.value as? DiffuserState.Loaded)?.diffuserLocation)
    }

    fun resetPermissionState() {
        _permissionState.update { null }
    }

    /**
     * Changes only local state and logs the permission as denied; no request goes through
     * DiffuserLocationUseCase here.
     */
    fun disableAwayMode() {

        setGeofencingEnabled(false)
        _permissionState.update { null }
        val permissionState = PermissionState.getState(false)
        logAnalyticsEvent(LocationPermissionUpdated(
            permissionState = permissionState,
            permissionPlace = PermissionPlace.SETTING
        ))
    }
    /**
     * Does nothing unless the state is Loaded; the lambda checks again so a state replaced in
     * between is kept as is.
     */
    fun setChangeInProgress(isChangeInProgress: Boolean) {
        val currentState = _uiState.value as? DiffuserState.Loaded
        currentState?.let { state ->
            _uiState.update { current ->
                (current as? DiffuserState.Loaded)?.copy(changeInProgress = isChangeInProgress) ?: current
            }
        }
    }
    fun setAwaitingGeofence(wait: Boolean) {
        awaitingGeofence = wait
    }

    /**
     * Does nothing unless the state is Loaded; InitialValue, LoadingFailed and Stopped are left
     * untouched.
     */
    fun setGeofencingEnabled(isGeofencingEnabled: Boolean) {
        val currentState = _uiState.value as? DiffuserState.Loaded
        currentState?.let { state ->
            val newState = state.copy(enabled = isGeofencingEnabled)
            _uiState.update { newState }
        }
    }

    /**
     * Runs at most one geofencing task at a time: a call made while one is running is dropped, not
     * queued. updateLocation chooses between reusing the Loaded location and calling
     * resolveLocation. A location triggers an optimistic state update and the request; a missing
     * location reverts the switch.
     */
    fun startGeofencing(
        isGeofencingEnabled: Boolean,
        updateLocation: Boolean,
    ) {
        if (!taskManager.isRunning("com.daldevio.android.call_type.set_geofencing_type")) {
            taskManager.launch(
                name = "com.daldevio.android.call_type.set_geofencing_type",
                dispatcher = LocalDispatchers.IO,
            ) {
                val diffuserLocation = if (!updateLocation) {
                    (_uiState.value as? DiffuserState.Loaded)?.diffuserLocation
                } else {
                    resolveLocation()
                }
                if (diffuserLocation != null) {
                    val requestValues = DiffuserLocationUseCase.RequestValues(
                        diffuserId = diffuserId,
                        enabled = isGeofencingEnabled,
                        diffuserLocation = diffuserLocation
                    )
                    // Read before the optimistic update below so a Fail can restore it. Example:
                    // Loaded enabled=false with a request for true shows true, and a Fail puts
                    // false back.
                    var previousState: Boolean =
                        (_uiState.value as? DiffuserState.Loaded)?.enabled
                            ?: (_uiState.value as? DiffuserState.InitialValue)?.enabled
                            ?: false
                    if (isGeofencingEnabled)
                        updateGeofencingWithLocation(isGeofencingEnabled, diffuserLocation)
                    else
                        setGeofencingEnabled(isGeofencingEnabled)
                    // Records the request only while awaiting, so the observer knows which device
                    // state ends the change.
                    lastAwayModeRequest = if (awaitingGeofence) isGeofencingEnabled else null
                    setChangeInProgress(true)
                    // InProgress emissions are ignored because changeInProgress was already set
                    // just above.
                    diffuserRepository.run(requestValues).collectLatest {
                        when (it) {
                            is InProgress -> {}
                            is Value -> {
                                Timber.i(this, "Geofencing state changed to $isGeofencingEnabled")
                                analyticsRepository.logEvent(
                                    AwayModeSet(
                                        isEnabled = isGeofencingEnabled,
                                        appFlow = AnalyticsAppFlow.AWAY_MODE,
                                        diffuserId = diffuserId
                                    )
                                )
                                // When awaiting, progress stays on until observeDiffuser sees the
                                // device report the requested state.
                                if(!awaitingGeofence)
                                    setChangeInProgress(false)
                                // For an enable this goes on to register the geofence through
                                // onLocationPermissionChanged; for a disable it sets enabled false
                                // unless awaiting.
                                applyGeofencingChange(isGeofencingEnabled,true)
                            }
                            is Fail -> {
                                val error = it.throwable
                                Timber.w(
                                    this,
                                    "Change geofencing state error - desired state $isGeofencingEnabled",
                                    it.throwable
                                )
                                // Dropping the pending request stops the observer from clearing
                                // progress later for a change that failed.
                                lastAwayModeRequest = null
                                setChangeInProgress(false)
                                setGeofencingEnabled(previousState)
                                handleError(error)
                                // Sets enabled to the opposite of the request, which matches
                                // previousState whenever that differed from the request.
                                applyGeofencingChange(isGeofencingEnabled,false)
                            }
                        }
                    }
                } else {
                    // lastAwayModeRequest is only set in the branch above, so a value left from an
                    // earlier call can keep progress on here.
                    if (!awaitingGeofence || lastAwayModeRequest == null)
                        setChangeInProgress(false)
                    // With no location the switch is reverted. For example, an enable request ends
                    // with enabled=false.
                    applyGeofencingChange(isGeofencingEnabled,false)
                }
            }
        }
    }

    /**
     * Success hands off to geofence registration. Failure sets enabled to the opposite of the
     * requested value.
     */
    fun applyGeofencingChange(
        isGeofencingEnabled: Boolean,
        isSuccess: Boolean
    ) {
        if (isSuccess)
            onLocationPermissionChanged(isGeofencingEnabled)
        else
            setGeofencingEnabled(!isGeofencingEnabled)
    }



    /**
     * Sets both fields on Loaded; a null location is written through and clears the stored one.
     */
    fun updateGeofencingWithLocation(
        isGeofencingEnabled: Boolean,
        diffuserLocation: DiffuserLocation?
    ) {
        val currentState = _uiState.value as? DiffuserState.Loaded
        currentState?.let { state ->
            val newState = state.copy(
                enabled = isGeofencingEnabled,
                diffuserLocation = diffuserLocation
            )
            _uiState.update { newState }
        }
    }

    /**
     * Listens for the device until cancelled. The parameters seed InitialValue on every InProgress
     * emission, which also replaces an existing Loaded state. The first Value after that builds
     * Loaded with changeInProgress false.
     */
    fun observeDiffuser(
        isGeofencingEnabled: Boolean,
        diffuserLocation: DiffuserLocation?
    ) {
        if (!taskManager.isRunning("com.daldevio.android.call_type.observe_diffuser")) {
            observeJob = taskManager.launch(
                name = "com.daldevio.android.call_type.observe_diffuser"
            )
            {
                val request = ObserveDiffuserUseCase2.DiffuserRequest(
                    diffuserId,
                    250L
                )
                locationUseCase.run(request)
                    .collectLatest { reply ->
                        when(reply) {
                            is InProgress -> {
                                _uiState.update {
                                    DiffuserState.InitialValue(
                                        enabled = isGeofencingEnabled,
                                        diffuserLocation = diffuserLocation,
                                        isEnabled = true
                                    )
                                }
                            }
                            is Value -> {
                                val values = reply.responseValues
                                val diffuser = values.diffuser
                                if (diffuser != null) {
                                    val state = _uiState.value
                                    this.diffuserName = diffuser.diffuserName.toEmojiString()
                                    when (state) {
                                        is DiffuserState.InitialValue -> {
                                            _uiState.update {
                                                // A pending enable with a known location wins;
                                                // otherwise the location comes from the device's own
                                                // away mode settings. The enabled flag always comes
                                                // from the parameter, not from the device.
                                                val location = if (isGeofencingEnabled && diffuserLocation != null)
                                                    diffuserLocation
                                                else
                                                    diffuser.awayMode.location
                                                DiffuserState.Loaded(
                                                    diffuserId = diffuserId,
                                                    enabled = isGeofencingEnabled,
                                                    diffuserLocation = location,
                                                    diffuserName =  diffuser.diffuserName.toEmojiString(),
                                                    changeInProgress = false
                                                )
                                            }
                                        }
                                        is DiffuserState.Loaded -> {
                                            // Once Loaded, later device updates refresh only the
                                            // name, so local enabled, location and progress are
                                            // kept.
                                            _uiState.update {
                                                state.copy(diffuserName = diffuser.diffuserName.toEmojiString())
                                            }
                                        }
                                        else -> {}
                                    }
                                    // The pending change is done once the device reports the requested state
                                    if (awaitingGeofence && lastAwayModeRequest != null){
                                        // Example: awaiting a request for true, a device report of
                                        // false keeps progress on, and a report of true clears it.
                                        if (diffuser.awayMode.enabled == lastAwayModeRequest){
                                            lastAwayModeRequest = null
                                            setChangeInProgress(false)
                                        }
                                    }
                                }
                            }
                            is Fail -> {
                                // A timeout is shown as a device load failure; other errors go
                                // through handleError unchanged.
                                if(reply.throwable is TimeoutException)
                                    handleError(FailedToLoadDiffuserException())
                                else
                                    handleError(reply.throwable)
                                // After this, Value emissions reach the else branch and leave the
                                // state unchanged, and the Loaded-only setters do nothing.
                                _uiState.value = DiffuserState.LoadingFailed
                                Timber.e(this, "Observe device error", reply.throwable)
                            }
                        }
                    }
            }
        }
    }

    /**
     * Any exception from getting the GeofenceClient or the location, as well as a null location,
     * yields an empty Optional.
     */
    suspend fun fetchDeviceLocation(): Optional<Location> {
        return try {
            val locationClient: GeofenceClient = get()
            val location: Location? = locationClient.getLocation()
            Optional(location)
        } catch (ex: Exception) {
            Timber.e(this, "Get device location error", ex)
            Optional(null)
        }
    }
    /**
     * Tries three sources in order. A fresh device location shows a toast and is built from
     * latitude and longitude only. Failing that, the previous Loaded location is copied with its
     * coordinates and radius, and the UI is told it will be reused. Otherwise
     * FAILED_TO_OBTAIN_LOCATION is published and null returned, which startGeofencing treats as a
     * failed change.
     */
    suspend fun resolveLocation(): DiffuserLocation? =
        fetchDeviceLocation().takeIf { !it.isEmpty() }?.let { optional ->
            postToastRes(AwayModeStringIds.away_mode_location_set)
            val location = optional.get()
            DiffuserLocation(Coordinates(location.latitude, location.longitude))
        }
            ?: (_uiState.value as? DiffuserState.Loaded)?.diffuserLocation?.apply {
                _permissionState.update { PermissionStep.FAILED_TO_OBTAIN_LOCATION_WILL_USE_PREVIOUS }
            }?.let {
                DiffuserLocation(it.coordinates, it.radius)
            }
            ?: run {
                _permissionState.update { PermissionStep.FAILED_TO_OBTAIN_LOCATION }
                null
            }

    /**
     * After Stopped, every setter that needs Loaded does nothing until observeDiffuser loads the
     * device again.
     */
    fun stopObserving() {
        observeJob?.cancel()
        observeJob = null
        _uiState.update { DiffuserState.Stopped }
    }

    /**
     * Connection errors flagged silent get the mapped error dialog, and other connection errors
     * get a mapped message. Non-connection errors show the throwable's own message, which may be
     * null.
     */
    private fun handleError(throwable: Throwable) {
        if (RestErrorMapper.isConnectionError(throwable)) {
            if (RestErrorMapper.isSilentError(throwable, resourceProvider)) {
                val errorInfo =
                    RestErrorMapper.createErrorDialogInfo(throwable, resourceProvider)
                postRestErrorDialog(errorInfo)
            } else {
                val message = RestErrorMapper.getErrorMessage(throwable, resourceProvider)
                postBottomSheetError(message)
            }
        } else {
            postBottomSheetError(throwable.message)
        }
    }

    /**
     * A geofence is registered only when all of these hold: the caller allows location, background
     * location is granted, the state is Loaded with a location, and no add task is running. A
     * false or null argument, or missing background permission, turns enabled off unless awaiting.
     */
    fun onLocationPermissionChanged(isLocationAllowed: Boolean?) {
        if ((isLocationAllowed == true) && !isBackgroundLocationMissing()) {
            val state = _uiState.value
            if (state is DiffuserState.Loaded) {
                state.diffuserLocation?.let{ location ->
                    val request = RegisterGeofenceUseCase.RegisterGeofenceRequest(
                        diffuserId = diffuserId,
                        diffuserLocation = location,
                    )
                    if (!taskManager.isRunning("com.daldevio.android.call_type.add_geofence_action")){
                        taskManager.launch(
                            name = "com.daldevio.android.call_type.add_geofence_action",
                        ) {
                            // The outcome is only logged; neither success nor failure changes the
                            // UI state.
                            awayModeUseCase.run(request)
                                .collectLatest { event ->
                                    when(event){
                                        is Value -> {
                                            Timber.i(this, "Added geofence for device $diffuserId.")
                                        }
                                        is Fail -> {
                                            Timber.i(this, "Failed to add geofence for device $diffuserId. ${event.throwable}")
                                        }
                                        else -> { }
                                    }
                                }
                        }
                    }
                }
            }

        } else {
            if(!awaitingGeofence)
                setGeofencingEnabled(false)
        }
    }

    /**
     * Reads the permission from the system on every call, so it reflects changes the user made in
     * settings.
     */
    fun isBackgroundLocationMissing(): Boolean {
        return !KnownPermissions.isBackgroundLocationPermitted(getApplication())
    }


    /**
     * Enqueues the worker only while background location is not granted; otherwise it does
     * nothing.
     */
    fun scheduleRevokeWorker(){
        if (isBackgroundLocationMissing()){
            GeofencePermissionsRevokeWorker.enqueue(getApplication())
        }
    }

    /**
     * Has the same effect as resetPermissionState.
     */
    fun clearPermissionState() {
        _permissionState.update { null }
    }
}
