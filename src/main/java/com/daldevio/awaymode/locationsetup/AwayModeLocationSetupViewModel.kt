/*
 * Drives the away mode location setup screen as a state machine over AwayModeLocationSetupUiState,
 * published read-only through uiState and starting at Idle. initViewModel fetches the current
 * location, and the on... handlers then move the screen between search (ContentState), a confirmed
 * location, range adjustment and location change. Search queries and detail lookups go through a
 * LocationSearchSession that is created on demand. Its event flow is collected in a job that is
 * replaced whenever a new session opens. Saving a location or a range runs on taskManager under
 * the geofencing call type, and request failures pass through handleRequestError.
 */
package com.daldevio.awaymode.locationsetup

import android.app.Application
import com.daldevio.awaymode.GetCurrentLocationUseCase
import com.daldevio.awaymode.GetLocationDetailsFromCoordinatesUseCase
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.AdjustRange
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.ConfirmedLocationState
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.ContentState
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.ChangingLocation
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.Idle
import com.daldevio.base.analytics.LocationSearchSessionStarted
import com.daldevio.base.analytics.LocationSearchSessionStopped
import com.daldevio.base.analytics.LocationSelected
import com.daldevio.base.analytics.LocationSelectedType
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkUtility
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationPrediction
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.geofencing.ChangeGeofencingStateUseCase
import com.daldevio.datasources.location.LocationManager
import com.daldevio.datasources.location.LocationSearchSession
import com.daldevio.datasources.location.LocationSearchSessionCommand
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import unnamed.ErrorCodeMapper.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError

@KoinViewModel
class AwayModeLocationSetupViewModel(
    application: Application,
) : BaseViewModel(application), Loggable {
    /**
     * Koin resolves these dependencies lazily, on first access, not at construction.
     */
    private val getCurrentLocationUseCase: GetCurrentLocationUseCase by inject()
    internal val getLocationDetailsFromCoordinatesUseCase: GetLocationDetailsFromCoordinatesUseCase by inject()
    internal val changeGeofencingStateUseCase: ChangeGeofencingStateUseCase by inject()
    private val locationManager: LocationManager by inject()

    /**
     * Holds the collector of the current searchSession's events. It is cancelled and replaced each
     * time a new session is observed.
     */
    private var searchSessionJob: Job? = null
    /**
     * Null until the first search or detail request. It is replaced once the session reports
     * isClosed.
     */
    private var searchSession: LocationSearchSession? = null

    /**
     * The single source of screen state. Every transition below writes here, and the UI reads only
     * uiState.
     */
    internal val _uiState = MutableStateFlow<AwayModeLocationSetupUiState>(Idle)
    val uiState: StateFlow<AwayModeLocationSetupUiState> = _uiState.asStateFlow()

    /**
     * Together with fileName, this tags this class's log output for Loggable.
     */
    override val domain: Domain
        get() = Domain.AWAYMODE

    override val fileName: String
        get() = "AwayModeLocationSetupViewModel"

    /**
     * collectLatest cancels the handling of a previous location event when a newer one arrives, so
     * only the latest event's handling runs to completion.
     */
    fun initViewModel(diffuserLocation: DiffuserLocation?) {
        taskManager.executeSafely(GET_CURRENT_LOCATION_CALL_TYPE) {
            getCurrentLocationUseCase.run().collectLatest { event ->
                handleCurrentLocationEvent(event, "initViewModel", diffuserLocation)
            }
        }
    }

    /**
     * Records a SEARCHED selection for analytics before asking the session for the prediction's
     * details.
     */
    fun onLocationPredictionSelected(diffuserId: String, prediction: LocationPrediction) {
        logEvent(
            LocationSelected(
                selectedType = LocationSelectedType.SEARCHED,
                diffuserId = diffuserId,
                flow = AnalyticsAppFlow.AWAY_MODE_V2
            )
        )

        // Fetching the session first makes sure a collector is running before the command is sent,
        // so its result can reach the state.
        val locationSearchSession = getCurrentSearchSession(diffuserId)

        // The details spinner turns on at once. The fetched details replace the search state and a
        // session error turns it off.
        _uiState.updateLocationSearchState {
            it.copy(isSearching = true)
        }
        locationSearchSession.runCommand(LocationSearchSessionCommand.GetDetails(prediction))
    }

    /**
     * The session is fetched, and opened if needed, even for a blank query.
     */
    fun onNewSearchQuery(diffuserId: String, query: String) {
        val locationSearchSession = getCurrentSearchSession(diffuserId)

        // A query of only whitespace, such as "  ", sends no Search command. It keeps the raw text
        // and clears predictions, so stale results disappear.
        if (query.trim().isBlank().not()) {
            _uiState.updateLocationSearchState {
                it.copy(searchQuery = query)
            }
            locationSearchSession.runCommand(LocationSearchSessionCommand.Search(query))
        } else {
            _uiState.updateLocationSearchState {
                it.copy(
                    searchQuery = query,
                    predictions = emptyList()
                )
            }
        }
    }

    /**
     * Stopping is expressed as an empty query. It clears the predictions but keeps or opens a
     * session, because onNewSearchQuery fetches one first. With no open session, a new start event
     * is logged.
     */
    fun onStopLocationSearch(diffuserId: String) {
        logEvent(
            LocationSearchSessionStopped(
                diffuserId = diffuserId,
                flow = AnalyticsAppFlow.AWAY_MODE_V2
            )
        )

        onNewSearchQuery(diffuserId, "")
    }

    /**
     * Unlike the save handlers, this launches without executeSafely or a call type.
     */
    fun onUseCurrentLocation(
        diffuserId: String,
        coordinates: Coordinates
    ) {
        taskManager.launch(block = OnUseCurrentLocation(coordinates, this, diffuserId))
    }

    /**
     * Inside AdjustRange, only the radius changes and the screen stays in range adjustment.
     * onUpdateLocationRange is the call that commits the radius and leaves.
     */
    fun onNewLocationRange(radius: LocationRadius) {
        _uiState.update {
            // Outside AdjustRange, a range change drops back to a fresh search state that keeps
            // the coordinates.
            if (it is AdjustRange) {
                it.copy(location = it.location.copy(radius = radius))
            } else {
                ContentState(coordinates = it.coordinates)
            }
        }
    }

    /**
     * Save location and save range share the same geofencing call-type key.
     */
    fun onSaveNewLocation(
        diffuserId: String,
        isAwayModeActive: Boolean,
        newLocation: DiffuserLocation,
        isInitialSetup: Boolean
    ) {
        taskManager.executeSafely("com.daldevio.android.call_type.set_geofencing_type") {
            saveNewLocation(diffuserId, isAwayModeActive, newLocation, this, isInitialSetup)
        }
    }

    fun onSaveNewLocationRange(
        diffuserId: String,
        newRadius: LocationRadius,
        location: DiffuserLocation,
        isAwayModeActive: Boolean
    ) {
        taskManager.executeSafely("com.daldevio.android.call_type.set_geofencing_type") {
            updateAwayModeLocationRange(location, newRadius, diffuserId, isAwayModeActive)
        }
    }

    /**
     * Returns to search from any state, dropping the selected location but keeping the
     * coordinates.
     */
    fun onGoBackToLocationSearch() {
        _uiState.update { currentState ->
            ContentState(coordinates = currentState.coordinates)
        }
    }

    /**
     * Commits the radius and moves from AdjustRange to ConfirmedLocationState. Any other state
     * falls back to search.
     */
    fun onUpdateLocationRange(radius: LocationRadius) {
        _uiState.update { currentState ->
            when (currentState) {
                is AdjustRange -> {
                    // The new radius is written into the location.
                    ConfirmedLocationState(
                        location = currentState.location.copy(radius = radius),
                        coordinates = currentState.coordinates
                    )
                }

                else -> ContentState(coordinates = currentState.coordinates)
            }
        }
    }

    /**
     * Both the AdjustRange and ChangingLocation branches return to ConfirmedLocationState with the
     * location they carry. Any other state stays unchanged.
     */
    fun onGoBackToLocationSelected() {
        when (val currentState = _uiState.value) {
            is AdjustRange -> {
                // The new state is built from currentState, read before update, not from the
                // lambda's argument.
                _uiState.update {
                    ConfirmedLocationState(
                        location = currentState.location,
                        coordinates = currentState.coordinates
                    )
                }
            }

            is ChangingLocation -> {
                _uiState.update {
                    ConfirmedLocationState(
                        location = currentState.location,
                        coordinates = currentState.coordinates
                    )
                }
            }

            else -> {}
        }
    }

    fun onAdjustRange() {
        _uiState.update { currentState ->
            when (currentState) {
                is ConfirmedLocationState -> {
                    // Range adjustment opens only from a confirmed location. Any other state falls
                    // back to search with its coordinates kept.
                    AdjustRange(
                        diffuserLocation = currentState.location,
                        coordinates = currentState.coordinates
                    )
                }

                else -> ContentState(coordinates = currentState.coordinates)
            }
        }
    }

    /**
     * Unlike onAdjustRange, this leaves every state except ConfirmedLocationState unchanged
     * instead of falling back to search.
     */
    fun onChangeLocation() {
        when (val currentState = _uiState.value) {
            is ConfirmedLocationState -> {
                _uiState.update {
                    ChangingLocation(
                        location = currentState.location,
                        coordinates = currentState.coordinates
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * A session is created when none exists or the last one has closed. Each creation logs a start
     * event and restarts the event collector.
     */
    private fun getCurrentSearchSession(diffuserId: String): LocationSearchSession {
        if (
            searchSession == null ||
            searchSession?.isClosed == true
        ) {
            logEvent(
                LocationSearchSessionStarted(
                    diffuserId = diffuserId,
                    flow = AnalyticsAppFlow.AWAY_MODE_V2
                )
            )

            searchSession = locationManager.createLocationSearchSession()
            observeSearchSessionEvents(diffuserId)
        }

        // Non-null here, because the branch above assigns it whenever it was missing or closed.
        return searchSession!!
    }

    /**
     * Cancelling first makes sure events from an earlier session are no longer handled once a new
     * session is observed.
     */
    private fun observeSearchSessionEvents(diffuserId: String) {
        if (
            searchSessionJob != null &&
            searchSessionJob?.isActive == true
        ) {
            searchSessionJob?.cancel()
        }

        // searchSession is read when the coroutine runs, so it sees the session assigned just
        // before this call.
        searchSessionJob = taskManager.launch {
            // An upstream error goes to handleSearchSessionError. catch then completes the
            // flow, so that session's later events are never collected. A new collector starts
            // only when a new session is created.
            searchSession?.sessionEvents?.catch { error ->
                handleSearchSessionError(error)
            }?.collectLatest { newSearchEvent ->
                handleSearchSessionEvent(newSearchEvent, diffuserId)
            }
        }
    }

    /**
     * REST errors without error info while online give a plain message. REST errors with info, or
     * any REST error while offline, give structured info with the offline flag. Other throwables
     * show their message. For example, a REST error while offline always takes the info path.
     */
    internal fun handleRequestError(throwable: Throwable) {
        if (isRestError(throwable)) {
            val isOffline = NetworkUtility.isOnline().not()

            if (!hasRestErrorInfo(throwable, resourceProvider) && isOffline.not()) {
                handleError(getErrorMessage(throwable, resourceProvider))
            } else {
                handleRestErrorInfo(getRestErrorInfo(throwable, resourceProvider, isOffline = isOffline))
            }
        } else {
            handleError(throwable.message)
        }
    }

    /**
     * Applies [block] to the current state only while it is an [AdjustRange] state.
     */
    private inline fun MutableStateFlow<AwayModeLocationSetupUiState>.updateAdjustRangeStateSafe(
        block: (AdjustRange) -> AdjustRange
    ) {
        // The block receives the snapshot read here, not the value inside update. A state change
        // in between would be overwritten by that snapshot.
        val adjustRange = value as? AdjustRange
        if (adjustRange != null) {
            update { block(adjustRange) }
        }
    }

    /**
     * Applies [block] to the search state, starting a fresh one when the current state is not a search state.
     */
    private inline fun MutableStateFlow<AwayModeLocationSetupUiState>.updateLocationSearchState(
        block: (ContentState) -> ContentState
    ) {
        // update may rerun its lambda when another write lands concurrently, so block should only
        // build a new state and have no side effects.
        update { currentState ->
            if (currentState is ContentState) {
                block(currentState)
            } else {
                // Any non-search state is replaced by a fresh search state that keeps the
                // coordinates. A search command can therefore pull the screen back into search.
                block(ContentState(coordinates = currentState.coordinates))
            }
        }
    }

    /**
     * Applies [block] to the current state only while it is a [ConfirmedLocationState].
     */
    private inline fun MutableStateFlow<AwayModeLocationSetupUiState>.updateLocationSelectedStateSafe(
        block: (ConfirmedLocationState) -> ConfirmedLocationState
    ) {
        // Like updateAdjustRangeStateSafe, this does nothing when the state is not a
        // ConfirmedLocationState, and block works on the value read here.
        val locationSelected = value as? ConfirmedLocationState
        if (locationSelected != null) {
            update { block(locationSelected) }
        }
    }

    companion object {
        /**
         * The task key for the current-location fetch started in initViewModel.
         */
        private const val GET_CURRENT_LOCATION_CALL_TYPE = "com.daldevio.android.call_type.get_current_location"
    }
}
