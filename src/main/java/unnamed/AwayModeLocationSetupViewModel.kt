/*
 * Drives the away-mode location setup screen through a single StateFlow of LocationState that
 * moves between search, selection, range-adjust and change-location phases as user actions and
 * async results arrive. Searches go through a LocationSearchSession from the injected
 * GeofenceClient: commands are sent to it, and its event flow is collected in searchJob, which
 * turns predictions and fetched details back into state. Current-location lookups, detail lookups
 * for coordinates and saves run through use cases whose flow results are unpacked with onProgress,
 * onValue and onFail. A session must be stored in searchSession before observeSearchSession runs,
 * which getOrStartSearchSession ensures.
 */
package unnamed

import android.app.Application
import androidx.annotation.StringRes
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AwayModeSet
import com.daldevio.base.analytics.LocationSearchSessionStarted
import com.daldevio.base.analytics.LocationSearchSessionStopped
import com.daldevio.base.analytics.LocationSelected
import com.daldevio.base.analytics.LocationSelectedType
import com.daldevio.base.analytics.LocationSet
import com.daldevio.base.analytics.LocationSetSetupType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.location.CannotFetchLocationDetailsException
import com.daldevio.datasources.location.CannotFetchLocationPredictionsException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class AwayModeLocationSetupViewModel(application: Application) : BaseViewModel(application), Loggable, KoinComponent {

    override val domain: Domain = Domain.AWAYMODE
    override val fileName: String = "AwayModeLocationSetupViewModel"

    /**
     * Koin's inject delegate is lazy, so each dependency is resolved on first access rather than
     * at construction.
     */
    private val currentLocationUseCase: LastLocationUseCase by inject()
    private val locationDetailsUseCase: GetLocationDetailsUseCase by inject()
    private val setLocationUseCase: DiffuserLocationUseCase by inject()
    private val searchSessionRepository: GeofenceClient by inject()

    /**
     * Holds the open search session; getOrStartSearchSession replaces it once it reports isClosed,
     * and observeSearchSession reads it when its coroutine runs.
     */
    private var searchSession: LocationSearchSession? = null
    /**
     * Job collecting the session's events; observeSearchSession cancels an active one before
     * starting another, so a replaced session does not keep an older collector updating state.
     */
    private var searchJob: Job? = null

    /**
     * Starts at Initial; most fallback branches below rebuild a LocationSearch that keeps only the
     * current location obtained through getCurrentLocation.
     */
    private val _state = MutableStateFlow<LocationState>(LocationState.Initial)
    val state: StateFlow<LocationState> = _state.asStateFlow()

    /**
     * A non-null pendingLocation sends the screen straight to AdjustRange for that location once
     * coordinates arrive, instead of to a search.
     */
    fun loadCurrentLocation(pendingLocation: DiffuserLocation?) {
        taskManager.executeSafely(GET_CURRENT_LOCATION_CALL_TYPE) {
            // collectLatest cancels handling of an older emission when a newer one arrives.
            currentLocationUseCase.run().collectLatest {
                it.onValue { response ->
                    response.location?.let { location ->
                        Timber.i(this, "Current location found", null, "initViewModel")
                        if (pendingLocation == null) {
                            // A LocationSearch already under way keeps its query and predictions
                            // and only gets the new location and a cleared loading flag; any other
                            // state is replaced by a fresh LocationSearch.
                            _state.update {
                                when (it) {
                                    is LocationState.LocationSearch -> it.copy(
                                        isLoadingCurrentLocation = false,
                                        currentLocation = location,
                                    )

                                    else -> LocationState.LocationSearch(
                                        currentLocation = it.getCurrentLocation(),
                                    ).copy(
                                        isLoadingCurrentLocation = false,
                                        currentLocation = location,
                                    )
                                }
                            }
                        } else {
                            // Overwrites whatever state exists, so a pending location takes
                            // precedence over a search already in progress.
                            _state.update {
                                LocationState.AdjustRange(
                                    selectedLocation = pendingLocation,
                                    currentLocation = location
                                )
                            }
                        }
                    } ?: run {
                        // A response without a location, like a failure below, falls back to a
                        // LocationSearch built with default arguments, so no current location from
                        // the old state is carried over.
                        Timber.w(this, "Current location is null", null, "initViewModel")
                        _state.update {
                            LocationState.LocationSearch()
                        }
                    }
                }.onFail { throwable ->
                    Timber.e(this, "Find current location error", throwable, "initViewModel")
                    _state.update {
                        LocationState.LocationSearch()
                    }
                }
            }
        }
    }

    /**
     * Reuses the open session; a missing or closed one is replaced by a new session that is logged
     * as a session start and observed before being returned, so callers can send commands to it
     * right away.
     */
    fun getOrStartSearchSession(diffuserId: String): LocationSearchSession {
        val currentSession = this.searchSession

        return if (currentSession != null && !currentSession.isClosed) {
            currentSession
        } else {
            logAnalyticsEvent(LocationSearchSessionStarted(diffuserId, AnalyticsAppFlow.AWAY_MODE_V2))
            val session = searchSessionRepository.createSession()

            // Must be assigned before observeSearchSession, because that method reads
            // searchSession when it launches its collector.
            this@AwayModeLocationSetupViewModel.searchSession = session
            observeSearchSession(diffuserId = diffuserId)

            session
        }
    }

    /**
     * From LocationSelected2 this goes back to AdjustRange for the same location; from any other
     * state it restarts the search with only the current location.
     */
    fun switchToEditing() {
        _state.update {
            when (val state = it) {
                is LocationState.LocationSelected2 -> LocationState.AdjustRange(
                    selectedLocation = state.selectedLocation,
                    currentLocation = state.currentLocation
                )

                else -> LocationState.LocationSearch(
                    currentLocation = it.getCurrentLocation()
                )
            }
        }
    }

    /**
     * Acts only in LocationSelected2, turning the selection into ChangeLocation's
     * previousLocation; every other state is left untouched.
     */
    fun cancelLocationEdit() {
        val state = _state.value

        if (state is LocationState.LocationSelected2) {
            _state.update {
                LocationState.ChangeLocation(
                    previousLocation = state.selectedLocation,
                    currentLocation = state.currentLocation
                )
            }
        }
    }

    /**
     * Rebuilds LocationSearch from scratch, so nothing from the old state but the current location
     * survives.
     */
    fun resetSearchState() {
        _state.update {
            LocationState.LocationSearch(
                currentLocation = it.getCurrentLocation()
            )
        }
    }

    /**
     * Reverses switchToEditing and cancelLocationEdit: AdjustRange's selected location or
     * ChangeLocation's previous location becomes LocationSelected2, and other states are ignored.
     */
    fun startEditingLocation() {
        val state = _state.value
        if (state is LocationState.AdjustRange) {
            _state.update {
                LocationState.LocationSelected2(
                    selectedLocation = state.selectedLocation,
                    currentLocation = state.currentLocation
                )
            }
        } else if (state is LocationState.ChangeLocation) {
            _state.update {
                LocationState.LocationSelected2(
                    selectedLocation = state.previousLocation,
                    currentLocation = state.currentLocation
                )
            }
        }
    }

    /**
     * Logs a searched selection, shows the details spinner, then asks the session for the
     * prediction's details; the answer arrives as FetchedLocationDetails in observeSearchSession.
     */
    fun selectPrediction(diffuserId: String, prediction: LocationPrediction) {
        logAnalyticsEvent(LocationSelected(type = LocationSelectedType.SEARCHED, diffuserId = diffuserId, appFlow = AnalyticsAppFlow.AWAY_MODE_V2))

        // May open a new session, which also starts observing it, before the command is sent
        // below.
        val session = getOrStartSearchSession(diffuserId = diffuserId)

        _state.update {
            when (it) {
                is LocationState.LocationSearch -> {
                    it.copy(isLoadingSelectedLocation= true)
                }

                else -> LocationState.LocationSearch(
                    currentLocation = it.getCurrentLocation()
                ).copy(
                    isLoadingSelectedLocation= true,
                )
            }
        }

        session.send(LocationSearchEvent.FetchDetailsCommand(prediction))
    }

    /**
     * Only AdjustRange stores the radius; in any other state the call resets the screen to a
     * search rather than being ignored.
     */
    fun setRadius(radius: Distance) {
        _state.update {
            when (it) {
                is LocationState.AdjustRange -> {
                    it.copy(selectedRadius = radius)
                }
                else -> LocationState.LocationSearch(
                    currentLocation = it.getCurrentLocation()
                )
            }
        }
    }

    fun searchLocations(diffuserId: String, query: String) {
        // The session is opened or reused even when the query turns out to be blank.
        val session = getOrStartSearchSession(diffuserId = diffuserId)

        // Whitespace-only input counts as blank: for example "  " clears the predictions and sends
        // no command, and in both branches the untrimmed query is what gets stored.
        if(query.trim().isNotBlank()) {
            _state.update {
                when (it) {
                    is LocationState.LocationSearch -> {
                        it.copy(searchQuery = query)
                    }

                    else -> LocationState.LocationSearch(
                        currentLocation = it.getCurrentLocation()
                    ).copy(
                        searchQuery = query
                    )
                }
            }

            // Results are shown only when the stored searchQuery equals the event's searchQuery,
            // so the same untrimmed string is stored above and sent here.
            session.send(LocationSearchEvent.SearchCommand(query = query))

        } else {
            _state.update {
                when (it) {
                    is LocationState.LocationSearch -> {
                        it.copy(
                            predictedLocations = emptyList(),
                            searchQuery = query
                        )
                    }

                    else -> LocationState.LocationSearch(
                        currentLocation = it.getCurrentLocation()
                    ).copy(
                        predictedLocations = emptyList(),
                        searchQuery = query
                    )
                }
            }
        }
    }

    /**
     * isInitialSetup only chooses the LocationSet analytics type; the location saved is
     * newLocation exactly as given.
     */
    fun saveNewLocation(diffuserId: String, isAwayModeActive: Boolean, newLocation: DiffuserLocation, isInitialSetup: Boolean) {
        // Uses the same call type key as saveLocationRange.
        taskManager.executeSafely(SET_GEOFENCE_CALL_TYPE) {
            val params = DiffuserLocationUseCase.RequestValues(
                diffuserId = diffuserId,
                awayModeEnabled = isAwayModeActive,
                diffuserLocation = newLocation
            )

            setLocationUseCase.run(params).collectLatest {
                // State flags change only while the screen is in LocationSelected2; if the state
                // has moved on, progress and results leave it alone, but analytics and handleError
                // still run.
                it.onProgress {
                    (_state.value as? LocationState.LocationSelected2)?.let { selected ->
                        _state.update {
                            // Copies the snapshot read from _state.value just above, not the value
                            // update passes in.
                            selected.copy(isSaving = true)
                        }
                    }
                }.onValue {
                    Timber.i(this, "Away mode location updated. Away mode enabled: $isAwayModeActive", null, "onSaveNewLocation")
                    logAnalyticsEvent(LocationSet(
                        radiusMeters = newLocation.radius.meters,
                        type = if (isInitialSetup) LocationSetSetupType.INITIAL_SETUP else LocationSetSetupType.ADJUST_RANGE,
                        diffuserId = diffuserId,
                        appFlow = AnalyticsAppFlow.AWAY_MODE_V2
                    ))
                    logAnalyticsEvent(AwayModeSet(
                        enabled = isAwayModeActive,
                        appFlow = AnalyticsAppFlow.AWAY_MODE_V2,
                        diffuserId = diffuserId,
                    ))
                    (_state.value as? LocationState.LocationSelected2)?.let { selected ->
                        _state.update {
                            // On success isSaving stays true and isLocationSaved is set as well.
                            selected.copy(
                                isSaving = true,
                                isLocationSaved = true
                            )
                        }
                    }
                }.onFail { throwable ->
                    Timber.e(this, "Error when updating Away mode location", throwable, "onSaveNewLocation")
                    (_state.value as? LocationState.LocationSelected2)?.let { selected ->
                        _state.update {
                            // Failure clears isSaving so the save can be retried from the same
                            // selection.
                            selected.copy(isSaving = false)
                        }
                    }
                    handleError(throwable)
                }
            }
        }
    }

    /**
     * Same flow as saveNewLocation but for AdjustRange: the passed location gets newRadius, and on
     * success that copy replaces selectedLocation in state.
     */
    fun saveLocationRange(diffuserId: String, newRadius: Distance, location: DiffuserLocation, isAwayModeActive: Boolean) {
        taskManager.executeSafely(SET_GEOFENCE_CALL_TYPE) {
            // Only the radius differs from the given location, and analytics records
            // newRadius.meters rather than the old radius.
            val newLocation = location.copy(radius = newRadius)

            val params = DiffuserLocationUseCase.RequestValues(
                diffuserId = diffuserId,
                awayModeEnabled = isAwayModeActive,
                diffuserLocation = newLocation
            )

            setLocationUseCase.run(params).collectLatest {
                it.onProgress {
                    (_state.value as? LocationState.AdjustRange)?.let { adjustRange ->
                        _state.update {
                            // Only an AdjustRange state is updated; in any other state the save
                            // still runs but the screen flags are not touched.
                            adjustRange.copy(isSaving = true)
                        }
                    }
                }.onValue {
                    Timber.i(this, "Away mode location range updated. Away mode enabled: $isAwayModeActive", null, "onSaveLocationRange")
                    logAnalyticsEvent(LocationSet(
                        radiusMeters = newRadius.meters,
                        type = LocationSetSetupType.ADJUST_RANGE,
                        diffuserId = diffuserId,
                        appFlow = AnalyticsAppFlow.AWAY_MODE_V2
                    ))
                    (_state.value as? LocationState.AdjustRange)?.let { adjustRange ->
                        _state.update {
                            adjustRange.copy(
                                selectedLocation = newLocation,
                                isSaving = true,
                                isRangeSaved = true
                            )
                        }
                    }
                }.onFail { throwable ->
                    Timber.e(this, "Error when updating Away mode location range", throwable, "onSaveLocationRange")
                    (_state.value as? LocationState.AdjustRange)?.let { adjustRange ->
                        _state.update {
                            adjustRange.copy(isSaving = false)
                        }
                    }
                    handleError(throwable)
                }
            }
        }
    }

    /**
     * Logs the stop and then blanks the query through searchLocations, which clears predictions;
     * that call still goes through getOrStartSearchSession, so no session is closed here and one
     * is opened if none is open.
     */
    fun cancelSearch(diffuserId: String) {
        logAnalyticsEvent(LocationSearchSessionStopped(diffuserId = diffuserId, appFlow = AnalyticsAppFlow.AWAY_MODE_V2))

        searchLocations(diffuserId, "")
    }

    /**
     * Unlike setRadius, this moves AdjustRange on to LocationSelected2 with the radius applied to
     * the selected location; any other state falls back to a search.
     */
    fun updateRadiusInState(radius: Distance) {
        _state.update { state ->
            if (state is LocationState.AdjustRange) {
                val updatedLocation = state.selectedLocation.copy(radius = radius)
                LocationState.LocationSelected2(
                    selectedLocation = updatedLocation,
                    currentLocation = state.currentLocation
                )
            } else LocationState.LocationSearch(
                currentLocation = state.getCurrentLocation()
            )
        }
    }

    /**
     * Resolves the given coordinates to location details and selects them directly without the
     * search session, launched with taskManager.launch rather than executeSafely.
     */
    fun useCurrentLocation(diffuserId: String, coordinates: Coordinates) {
        taskManager.launch {
            val params = GetLocationDetailsUseCase.RequestValues(coordinates)

            locationDetailsUseCase.run(params).collectLatest {
                it.onProgress {
                    _state.update {
                        when (it) {
                            is LocationState.LocationSearch -> {
                                it.copy(isLoadingCurrentLocation = true)
                            }

                            else -> LocationState.LocationSearch(
                                currentLocation = it.getCurrentLocation()
                            ).copy(
                                isLoadingCurrentLocation = true
                            )
                        }
                    }
                }.onValue { locationDetails ->
                    Timber.i(this, "Current location details retrieved for Away mode", null, "onUseCurrentLocation")
                    logAnalyticsEvent(LocationSelected(type = LocationSelectedType.CURRENT, diffuserId = diffuserId, appFlow = AnalyticsAppFlow.AWAY_MODE_V2))
                    // The coordinates passed in become currentLocation, replacing whatever the old
                    // state held.
                    _state.update {
                        LocationState.LocationSelected2(
                            selectedLocation = locationDetails.location,
                            currentLocation = coordinates
                        )
                    }
                }.onFail { throwable ->
                    Timber.e(this, "Error when trying to use current location", throwable, "onUseCurrentLocation")
                    // Failure only clears the loading flag and reports the error, leaving the user
                    // on the search screen.
                    _state.update {
                        when (it) {
                            is LocationState.LocationSearch -> {
                                it.copy(isLoadingCurrentLocation = false)
                            }

                            else -> LocationState.LocationSearch(
                                currentLocation = it.getCurrentLocation()
                            ).copy(
                                isLoadingCurrentLocation = false
                            )
                        }
                    }
                    handleError(throwable)
                }
            }
        }
    }

    /**
     * Collects events of whatever session is in searchSession when the coroutine runs; if it is
     * null the launched coroutine does nothing.
     */
    fun observeSearchSession(diffuserId: String) {
        val currentSearchJob = searchJob

        // Cancels a running collector before launching a new one, so events from a replaced
        // session stop reaching state.
        if(currentSearchJob != null && currentSearchJob.isActive) {
            searchJob?.cancel()
        }

        searchJob = taskManager.launch {
            // catch sits upstream of collectLatest, so it handles errors thrown by the session's
            // event flow; after it runs the flow completes and no further events are collected
            // until observeSearchSession is called again.
            searchSession?.observeEvents()
                ?.catch { throwable ->
                    Timber.e(this@AwayModeLocationSetupViewModel, "Error when observing search session events", throwable, "observeSearchSessionEvents")

                    // Resets to a search with no predictions and no details spinner so a failed
                    // fetch does not leave the screen loading.
                    _state.update {
                        when (it) {
                            is LocationState.LocationSearch -> {
                                it.copy(
                                    isLoadingSelectedLocation = false,
                                    predictedLocations = emptyList()
                                )
                            }
                            else -> LocationState.LocationSearch(
                                currentLocation = it.getCurrentLocation(),
                                predictedLocations = emptyList()
                            )
                        }
                    }

                    // Prediction and detail failures get their own messages; any other throwable
                    // gets the general one.
                    @StringRes
                    val message = when (throwable) {
                        is CannotFetchLocationPredictionsException ->
                            AwayModeStringIds.away_mode_search_location_suggestions_error
                        is CannotFetchLocationDetailsException ->
                            AwayModeStringIds.away_mode_search_location_details_error
                        else ->
                            AwayModeStringIds.away_mode_search_location_general_error
                    }

                    postMessageRes(message)
                }?.collectLatest { event ->
                    when(event) {
                        is LocationResult.PredictedLocations -> {
                            Timber.i(this, "Fetching new suggestions for search query")

                            // Read once for the query check; the update below still copes with a
                            // state change in between by rebuilding LocationSearch. Example: after
                            // typing "par" then "pari", predictions for "par" are dropped because
                            // searchQuery is now "pari".
                            val state = _state.value

                            // Suggestions for a query that is no longer current are dropped
                            if (state is LocationState.LocationSearch && state.searchQuery == event.searchQuery) {
                                _state.update {
                                    when (it) {
                                        is LocationState.LocationSearch -> {
                                            it.copy(predictedLocations = event.predictedLocations)
                                        }
                                        else -> LocationState.LocationSearch(
                                            currentLocation = it.getCurrentLocation(),
                                            predictedLocations = event.predictedLocations
                                        )
                                    }
                                }
                            }
                        }
                        is LocationResult.FetchedLocationDetails -> {
                            Timber.i(this, "Predicted location details fetched")

                            // Fetched details end the search for analytics purposes; the session
                            // itself is not closed here.
                            logAnalyticsEvent(LocationSearchSessionStopped(diffuserId = diffuserId))

                            // The event's coordinates and details form the selected location,
                            // while currentLocation is carried over from whichever state is
                            // current.
                            _state.update {
                                LocationState.LocationSelected2(
                                    selectedLocation = DiffuserLocation(
                                        coordinates = event.coordinates,
                                        details = event.locationDetails
                                    ),
                                    currentLocation = it.getCurrentLocation()
                                )
                            }
                        }
                    }
                }
        }
    }

    /**
     * Connection errors become a dialog when they are silent or the device is offline, and a
     * mapped message otherwise; other errors pass their own message, possibly null, to
     * postOrGenericError.
     */
    private fun handleError(throwable: Throwable) {
        if (isConnectionError(throwable)) {
            // Online status is checked at error time and also passed on to createErrorDialogInfo.
            val isOffline = !NetworkUtility.isOnline()

            if (isSilentError(throwable, context) || isOffline) {
                val errorDialogInfo = createErrorDialogInfo(
                    throwable,
                    context,
                    isOffline = isOffline
                )
                postRestErrorDialog(errorDialogInfo)
            } else {
                val errorMessage = getErrorMessage(throwable, context)
                postOrGenericError(errorMessage)
            }
        } else {
            val errorMessage = throwable.message
            postOrGenericError(errorMessage)
        }
    }

    /**
     * Call type keys passed to taskManager.executeSafely for the current-location lookup and for
     * both save methods.
     */
    companion object {
        private const val SET_GEOFENCE_CALL_TYPE = "com.daldevio.android.call_type.set_geofencing_type"
        private const val GET_CURRENT_LOCATION_CALL_TYPE = "com.daldevio.android.call_type.get_current_location"
    }
}
