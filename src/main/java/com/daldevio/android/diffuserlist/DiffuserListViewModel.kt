/*
 * Drives the diffuser list screen: it collects a diffuser list stream and a fetch and connection
 * status stream through the task manager, merges each list result into one DiffuserListUiState,
 * and runs user actions such as stopping a bay or moving a device. List results go through the car
 * diffuser processor and are sorted by position. Each item keeps its progress flag and update
 * status from the previous state, matched by diffuser id. Update observations are keyed by a call
 * type plus the diffuser id, and the list merge checks that same key to decide whether to reset an
 * item's update status. setupDataLoading and startDeviceFetchAndConnectionStatusObservation start
 * the streams, stopDataLoading disposes every task, and restartDataLoading runs the whole cycle
 * again.
 */
package com.daldevio.android.diffuserlist

import android.app.Application
import com.daldevio.android.diffuserlist.common.ObserveDiffuserListDataUseCase
import com.daldevio.android.diffuserlist.common.SetDevicePositionUseCase
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.base.analytics.BayEventType
import com.daldevio.base.analytics.BayMode
import com.daldevio.base.analytics.BayToggled
import com.daldevio.base.analytics.ScheduleState
import com.daldevio.base.analytics.ScheduleStateChanged
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.e
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.DeviceOfflineException
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.DiffuserStatus
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.ScheduleController
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.datasources.entity.diffuser.toScheduleStateChangedEvent
import com.daldevio.datasources.usecase.ClearDiffusersDataUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserFetchAndConnectionStatusUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUpdateUseCase
import com.daldevio.datasources.usecase.TuneDefaultActiveBayWifiUseCase
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.datasources.utility.DiffuserDataFetchStatus
import com.daldevio.usersession.UserSessionManager
import com.daldevio.usersession.UserSessionScope
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.CarDiffuserDataProcessor
import unnamed.DiffuserListItem
import unnamed.DiffuserListUiState
import com.daldevio.android.R
import unnamed.DiffuserListDLAction
import unnamed.ErrorCodeMapper

@KoinViewModel
class DiffuserListViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Task key prefixes; the update-status prefix is joined with a diffuser id, so each diffuser
     * gets its own observation task that can be looked up again with the same string.
     */
    companion object {
        private const val OBSERVE_DIFFUSER_LIST_DATA_CALL_TYPE = "com.daldevio.android.call_type.observe_diffuser_list_data"
        private const val OBSERVE_DIFFUSER_UPDATE_STATUS_CALL_TYPE = "com.daldevio.android.call_type.observe_diffuser_update_status"
    }

    private val userSessionManager by inject<UserSessionManager>()
    private val observeDiffuserListDataUseCase by inject<ObserveDiffuserListDataUseCase>()
    private val observeDataFetchAndConnectionStatus by inject<ObserveDiffuserFetchAndConnectionStatusUseCase>()
    private val clearDiffusersDataUseCase by inject<ClearDiffusersDataUseCase>()

    internal val setDevicePositionUseCase by inject<SetDevicePositionUseCase>()
    internal val tuneDefaultActiveBay by inject<TuneDefaultActiveBayWifiUseCase>()

    // Resolved lazily from the user session scope taken at construction time
    private val carDiffuserDataProcessor by UserSessionScope.getOrCreateScope()
        .inject<CarDiffuserDataProcessor>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    /**
     * Starts as refreshing and loading, so a loader shows before any list result arrives. Every
     * later change goes through update, which applies the change atomically, so the separate
     * collectors writing here don't overwrite each other's copies.
     */
    internal val _uiState = MutableStateFlow(
        DiffuserListUiState(
            isRefreshing = true,
            isLoadingDiffusers = true,
        ),
    )
    val uiState = _uiState.asStateFlow()

    /**
     * Starts as CONNECTING and is replaced by each value from the fetch and connection status
     * stream.
     */
    internal val _connectionState = MutableStateFlow(DeviceStateObserverConnectionStatus.CONNECTING)
    val connectionState = _connectionState.asStateFlow()

    /**
     * Not exposed outside the module; isFetchingNewData reads it to tell a new fetch from the
     * first load.
     */
    internal val _dataFetchState = MutableStateFlow(DiffuserDataFetchStatus.LOADING)

    /**
     * Holds the diffuser whose stop was held back because a schedule controls it; null means no
     * pending prompt. dismissScheduleActivePrompt sets it back to null.
     */
    private val _onStoppedDiffuserWithActiveSchedule = MutableStateFlow<HomeDiffuser?>(null)
    val onStoppedDiffuserWithActiveSchedule = _onStoppedDiffuserWithActiveSchedule.asStateFlow()

    /**
     * Last action parsed by processDeepLink, or null when none is pending.
     */
    private val _pendingDeeplink = MutableStateFlow<DiffuserListDLAction?>(null)
    val pendingDeeplink = _pendingDeeplink.asStateFlow()

    /**
     * Set true by the first successful signed-in list result or by a list failure. While it is
     * false and the list is empty, a progress event forces isRefreshing to true.
     */
    internal var areInitialDataLoaded = false
    /**
     * Set on every progress event and by stopDataLoading. The next successful signed-in result
     * clears it and asks the car processor once for its last data.
     */
    internal var shouldAskForBleData = false

    /**
     * Orders diffusers by ascending position; for example, positions 2, 0, 1 become 0, 1, 2.
     */
    private val devicePositionComparator = Comparator<Diffuser> { left, right ->
        left.position.compareTo(right.position)
    }

    /**
     * Shows the offline toast itself, so callers only need to return when it gives false.
     */
    private fun checkConnection(): Boolean {
        val isOnline = NetworkUtility.isOnline()
        if (!isOnline) {
            showToast(R.string.global_connection_error_offline)
        }
        return isOnline
    }

    /**
     * Builds an analytics payload with the IGNORED schedule state for the list flow; onStopBay
     * logs it only when it is not null.
     */
    fun getScheduleState(device: HomeDiffuser): ScheduleStateChanged? {
        return device.toScheduleStateChangedEvent(
            scheduleState = ScheduleState.IGNORED,
            flow = AnalyticsAppFlow.DIFFUSER_LIST_V2,
        )
    }

    /**
     * REST errors are checked first. If the mapper has structured info, it goes to
     * handleRestErrorInfo; otherwise the mapped message is shown in an info sheet. For other
     * errors, a timeout shows an OK dialog saying the diffuser is unreachable and will retry, an
     * offline device shows an info sheet, and anything else shows the throwable's own message.
     */
    internal fun handleRequestError(throwable: Throwable) {
        if (ErrorCodeMapper.isRestError(throwable)) {
            if (ErrorCodeMapper.hasRestErrorInfo(throwable, resourceProvider)) {
                handleRestErrorInfo(ErrorCodeMapper.getRestErrorInfo(throwable, resourceProvider))
            } else {
                handleErrorWithInfoSheet(ErrorCodeMapper.getErrorMessage(throwable, resourceProvider))
            }
        } else {
            when (throwable) {
                is TimeoutException -> {
                    handleErrorWithOkDialog(
                        title = R.string.global_uh_oh,
                        message = R.string.rest_error_dialog_diffuser_unreachable_will_retry,
                    )
                }

                is DeviceOfflineException -> {
                    handleErrorWithInfoSheet(
                        messageRes = R.string.dialog_diffuser_offline_message,
                    )
                }

                else -> {
                    handleErrorWithInfoSheet(message = throwable.message)
                }
            }
        }
    }

    /**
     * True only when the status is LOADING and items are already listed. For example, LOADING with
     * three items gives true and LOADING with none gives false, so the first load isn't treated as
     * a refetch.
     */
    internal fun isFetchingNewData(): Boolean {
        val itWasFetchingBefore = _dataFetchState.value == DiffuserDataFetchStatus.LOADING
        val areThereAnyDiffusers = _uiState.value.items.isNotEmpty()
        return areThereAnyDiffusers && itWasFetchingBefore
    }

    /**
     * Sets isInitialized to false on the diffuser object each item already holds, then wraps it in
     * a copied item. Because the diffuser is changed in place, any other holder of that same
     * object sees the flag change too.
     */
    internal fun markDiffuserAsNotInitialized() {
        _uiState.update { currentState ->
            currentState.copy(
                items = currentState.items.map { item ->
                    val newDiffuser = item.diffuser.apply {
                        isInitialized = false
                    }
                    item.copy(diffuser = newDiffuser)
                },
            )
        }
    }

    internal suspend fun onNewDiffuserListData(response: ObserveDiffuserListDataUseCase.ObserveDiffuserListResponse) {
        // Both a successful response and a signed-in session are required. Otherwise the current
        // items stay, the loading flags are cleared and the online flag follows the network (a
        // lost network sends an unsuccessful response), so the list shows the offline banner.
        if (response.success && userSessionManager.isSignedIn()) {
            // Set before the state update, so later progress events stop forcing the refreshing
            // state.
            areInitialDataLoaded = true
            _uiState.update { state ->
                val currentDiffusers = state.items
                val incomingDiffusers = response.diffusers

                // The car processor merges the current diffusers with the incoming ones before
                // sorting, so the resulting list can differ from response.diffusers.
                val diffusers = carDiffuserDataProcessor
                    .processCarDiffusers(
                        currentList = currentDiffusers.map(DiffuserListItem::diffuser),
                        newDiffusers = incomingDiffusers,
                    )
                    .sortedWith(devicePositionComparator)

                state.copy(
                    items = diffusers.map { diffuser ->
                        val previousItem = currentDiffusers.firstOrNull {
                            it.diffuserId == diffuser.diffuserId
                        }
                        var updateStatus = previousItem?.updateStatus ?: DiffuserUpdateStatus.IDLE
                        // Example: a home diffuser with an OTA running starts or continues its
                        // observation and keeps its previous status. A diffuser with no OTA and no
                        // running task for its key is reset to IDLE, while one whose task still
                        // runs keeps its status.
                        val isOtaInProgress = diffuser is HomeDiffuser && diffuser.isOtaInProgress
                        if (isOtaInProgress) {
                            // Start/continue observing the update status
                            startDiffuserUpdateObservation(diffuser.diffuserId)
                        } else if (!taskManager.isRunning("$OBSERVE_DIFFUSER_UPDATE_STATUS_CALL_TYPE${diffuser.diffuserId}")) {
                            // No update observation is running, so the status is reset
                            updateStatus = DiffuserUpdateStatus.IDLE
                        }
                        DiffuserListItem(
                            diffuser = diffuser,
                            showProgress = previousItem?.showProgress ?: false,
                            updateStatus = updateStatus,
                        )
                    },
                    isInitialDataLoaded = true,
                    isRefreshing = false,
                    isLoadingDiffusers = false,
                    isOnline = true,
                )
            }
            // Runs after the merged list is stored, and the flag is cleared first, so the
            // processor is asked at most once per progress cycle.
            if (shouldAskForBleData) {
                shouldAskForBleData = false
                carDiffuserDataProcessor.askForLastCarDiffusersDataIfConnected()
            }
        } else {
            _uiState.update {
                it.copy(
                    isInitialDataLoaded = false,
                    isRefreshing = false,
                    isLoadingDiffusers = false,
                    isOnline = NetworkUtility.isOnline(),
                )
            }
        }
    }

    /**
     * Changes only the showProgress flag of the matching item, and every other item keeps its own
     * values. An unknown id leaves all items as they were.
     */
    internal fun setDiffuserStatusBannerProgress(diffuserId: String, showProgress: Boolean) {
        _uiState.update { currentState ->
            currentState.copy(
                items = currentState.items.map { item ->
                    val newProgressState = if (item.diffuser.diffuserId == diffuserId) {
                        showProgress
                    } else {
                        item.showProgress
                    }
                    DiffuserListItem(
                        diffuser = item.diffuser,
                        showProgress = newProgressState,
                        updateStatus = item.updateStatus,
                    )
                },
            )
        }
    }

    /**
     * The task key includes the diffuser id, which is the same key onNewDiffuserListData checks.
     * The stream runs in the task manager's IO scope and is debounced by 450 ms, so only a status
     * that stays unchanged for that long reaches the UI state.
     */
    private fun startDiffuserUpdateObservation(diffuserId: String) {
        taskManager.executeSafely("$OBSERVE_DIFFUSER_UPDATE_STATUS_CALL_TYPE$diffuserId") {
            // Resolved when the task starts rather than held as a field.
            val observeDiffuserUpdateUseCase = get<ObserveDiffuserUpdateUseCase>()
            // Observe diffuser update status in real time
            observeDiffuserUpdateUseCase.run(
                ObserveDiffuserUpdateUseCase.DiffuserUpdateRequest(
                    diffuserId = diffuserId,
                    coroutineScope = taskManager.getCoroutineScope(LocalDispatchers.IO),
                ),
            ).debounce(
                450,
            ).collectLatest { result ->
                when (result) {
                    is Value -> {
                        updateDiffuserUpdateStatus(diffuserId, result.responseValues.updateStatus)
                    }

                    is Fail -> {
                        Timber.e(this@DiffuserListViewModel, "Diffuser update observation error", result.throwable)
                        // A failed observation marks the item ERROR instead of leaving its last
                        // status.
                        updateDiffuserUpdateStatus(diffuserId, DiffuserUpdateStatus.ERROR)
                    }

                    is InProgress -> {
                        // No UI change on progress events
                    }
                }
            }
        }
    }

    /**
     * Leaves the state unchanged when no item has that id, for example when the diffuser has left
     * the list while its observation still runs.
     */
    internal fun updateDiffuserUpdateStatus(diffuserId: String, updateStatus: DiffuserUpdateStatus) {
        _uiState.update { currentState ->
            val currentItem = currentState.items.firstOrNull { it.diffuserId == diffuserId }
            if (currentItem != null) {
                val updatedItem = currentItem.copy(updateStatus = updateStatus)
                currentState.copy(
                    items = currentState.items.map { item ->
                        if (item.diffuserId == diffuserId) {
                            updatedItem
                        } else {
                            item
                        }
                    },
                )
            } else {
                currentState
            }
        }
    }

    fun dismissScheduleActivePrompt() {
        _onStoppedDiffuserWithActiveSchedule.update { null }
    }

    /**
     * Returns early with no effect in three cases: setup isn't finished, the diffuser is updating,
     * or there is no network. The last case also shows a toast.
     */
    fun onStopBay(diffuser: HomeDiffuser, forceUpdate: Boolean) {
        if (!diffuser.isSetupFinished) return
        if (diffuser.getStatus() == DiffuserStatus.UPDATING) return
        if (!checkConnection()) return
        val activeController = diffuser.activeController
        // Without forceUpdate, a schedule-controlled diffuser isn't stopped. It is published to
        // onStoppedDiffuserWithActiveSchedule instead, and calling again with forceUpdate true
        // skips this check.
        if (!forceUpdate && activeController is ScheduleController) {
            _onStoppedDiffuserWithActiveSchedule.update { diffuser }
        } else {
            val processKey = "com.daldevio.android.call_type.update_default_bay"
            // Only one stop runs at a time; a call made while a stop is still running is dropped.
            if (taskManager.isRunning(processKey)) return
            taskManager.launch(processKey) {
                // The running schedule is sent as its first part plus its end time in UTC seconds,
                // computed in the diffuser's own timezone. The value is null when no schedule
                // runs.
                val scheduleAndEndTime = diffuser.getRunningSchedule()?.let {
                    Pair(
                        it.first,
                        it.second.getEndTimeInUtcSeconds(diffuser.scheduling.timezone),
                    )
                }
                val isTimer = diffuser.getPendingController() is TimerController

                // The bay type is NONE, and enabled is true only when a timer is pending.
                val request = TuneDefaultActiveBayWifiUseCase.DefaultActiveBayRequestValues(
                    deviceId = diffuser.diffuserId,
                    bayType = DiffuserBayType.NONE,
                    enabled = isTimer,
                    settings = scheduleAndEndTime,
                )
                // A pending timer wins over a running schedule, so with both the mode is TIMER.
                // With neither, the mode is ALWAYS_ON.
                val bayMode = when {
                    isTimer -> BayMode.TIMER
                    scheduleAndEndTime != null -> BayMode.SCHEDULE
                    else -> BayMode.ALWAYS_ON
                }
                tuneDefaultActiveBay.run(request)
                    .collectLatest { result ->
                        when (result) {
                            is InProgress -> {
                                // The banner of this diffuser shows progress until a value or a
                                // failure clears it.
                                setDiffuserStatusBannerProgress(
                                    diffuserId = diffuser.diffuserId,
                                    showProgress = true,
                                )
                            }

                            is Value -> {
                                val payload = getScheduleState(diffuser)
                                if (payload != null) {
                                    logEvent(payload)
                                }
                                // Logged only after a successful stop, using the bay type of the
                                // diffuser object passed in.
                                analyticsRepository.logEvent(
                                    event = BayToggled(
                                        bayMode = bayMode,
                                        eventType = BayEventType.STOPPED,
                                        bayType = diffuser.activeBayType.toAnalyticsEvent(),
                                        deviceId = diffuser.diffuserId,
                                        flow = AnalyticsAppFlow.DIFFUSER_LIST_V2,
                                    ),
                                )
                                setDiffuserStatusBannerProgress(
                                    diffuserId = diffuser.diffuserId,
                                    showProgress = false,
                                )
                            }

                            is Fail -> {
                                // Progress is cleared before the error is handled, so the banner
                                // stops before any dialog or sheet appears.
                                setDiffuserStatusBannerProgress(
                                    diffuserId = diffuser.diffuserId,
                                    showProgress = false,
                                )
                                val throwable = result.throwable
                                Timber.e(this@DiffuserListViewModel, "On stop buy error", throwable)
                                handleRequestError(throwable)
                            }
                        }
                    }
            }
        }
    }

    fun processDeepLink(mainDLAction: MainDLAction.OpenDiffusers?) {
        // Cleared first, so a null action, or one that yields no parsed action, leaves nothing
        // from an earlier deep link pending.
        _pendingDeeplink.value = null
        mainDLAction?.consume { uri ->
            _pendingDeeplink.update { uri?.let(DiffuserListDLAction::fromDeepLink) }
        }
    }

    /**
     * The order matters. Data is cleared and every task disposed before the items are marked not
     * initialized, and both observations start last, because stopDataLoading disposes all tasks
     * and would cancel them if it ran after.
     */
    fun restartDataLoading() {
        clearDiffusersDataUseCase.run()
        stopDataLoading()
        markDiffuserAsNotInitialized()
        startDeviceFetchAndConnectionStatusObservation()
        setupDataLoading()
    }

    fun setupDataLoading() {
        // On progress, every item's progress flag is cleared and isRefreshing is set. A value goes
        // to onNewDiffuserListData. A failure empties the list, clears both loading flags and
        // shows a generic error dialog.
        taskManager.executeSafely(OBSERVE_DIFFUSER_LIST_DATA_CALL_TYPE) {
            observeDiffuserListDataUseCase.run().collectLatest { result ->
                result.onProgress {
                    shouldAskForBleData = true
                    _uiState.update {
                        // Example: before any data has loaded and with an empty list, isRefreshing
                        // becomes true; otherwise it keeps its current value.
                        val isInitialDataLoaded = if (!areInitialDataLoaded && it.items.isEmpty()) {
                            true
                        } else {
                            it.isRefreshing
                        }
                        it.copy(
                            items = it.items.map { item ->
                                item.copy(showProgress = false)
                            },
                            isRefreshing = isInitialDataLoaded,
                        )
                    }
                }.onValue { response ->
                    onNewDiffuserListData(response)
                }.onFail { throwable ->
                    Timber.e(this@DiffuserListViewModel, "Observe diffuser list data error", throwable)
                    // A failure also counts as loaded, so later progress events stop forcing the
                    // refreshing state.
                    areInitialDataLoaded = true
                    _uiState.update {
                        it.copy(
                            items = emptyList(),
                            isRefreshing = false,
                            isLoadingDiffusers = false,
                            isOnline = NetworkUtility.isOnline(),
                        )
                    }
                    handleErrorWithOkDialog(
                        title = R.string.global_oh_no,
                        message = R.string.error_something_went_wrong,
                    )
                }
            }
        }
    }

    /**
     * Shows a success info sheet with the diffuser name inserted into the message.
     */
    fun showDiffuserForgottenMessage(diffuserName: String) {
        val title = getString(R.string.info_message_success_title)
        val message = getString(R.string.info_message_diffuser_successfully_forgotten, diffuserName)
        showInfoMessage(
            data = BottomSheetInfoMessageData(
                message,
                title,
            ),
        )
    }

    /**
     * Only Value results are used; progress and failures from this stream leave all three states
     * unchanged.
     */
    fun startDeviceFetchAndConnectionStatusObservation() {
        taskManager.executeSafely("com.daldevio.android.call_type.observe_connection_state") {
            observeDataFetchAndConnectionStatus.run().collectLatest { result ->
                if (result is Value) {
                    val response = result.responseValues
                    _connectionState.update { response.observerConnectionStatus }
                    _dataFetchState.update { response.diffusersFetchStatus }
                    // Checked after the new fetch status is stored, so it sees the new value. A
                    // LOADING status with items already listed marks them not initialized and
                    // shows the diffuser loader.
                    if (isFetchingNewData()) {
                        markDiffuserAsNotInitialized()
                        _uiState.update {
                            it.copy(
                                isLoadingDiffusers = true,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Disposes every task held by the task manager, including update observations and any running
     * stop or position request. Setting the flag makes the next successful result ask for car data
     * again.
     */
    fun stopDataLoading() {
        shouldAskForBleData = true
        taskManager.disposeAll()
    }

    /**
     * Doesn't change uiState; the list order changes only when a later list result arrives,
     * because items are sorted by position there. Failures go through handleRequestError.
     */
    fun updateDiffuserPosition(diffuser: Diffuser, newPosition: Int) {
        taskManager.launch(
            callType = "com.daldevio.android.call_type.set_device_position",
        ) {
            setDevicePositionUseCase.run(
                SetDevicePositionUseCase.SetDevicePositionRequest(
                    deviceId = diffuser.diffuserId,
                    position = newPosition,
                ),
            ).collectLatest { result ->
                when (result) {
                    is InProgress -> {
                        // Nothing
                    }

                    is Value -> {
                        Timber.i(
                            "Diffuser ${diffuser.diffuserId} position changed to $newPosition",
                        )
                    }

                    is Fail -> {
                        Timber.e(
                            this@DiffuserListViewModel,
                            "Update diffuser ${diffuser.diffuserId} position to $newPosition",
                            result.throwable,
                        )
                        handleRequestError(result.throwable)
                    }
                }
            }
        }
    }
}
