/*
 * Drives a screen that lists diffusers, keeping one immutable DiffusersUiState in a StateFlow plus
 * separate flows for connection state, a pending diffuser and a deep-link Uri. Observers started
 * through taskManager feed list, connection and per-diffuser update data into that state, while
 * user actions (default bay change, reordering) run as tasks keyed by call-type strings and report
 * failures through showError. A refresh disposes every task, marks existing items as loading and
 * restarts the list and connection observers, and the refreshPending flag makes the next
 * successful list emission clear the merger's stored list. Analytics events for list loading are
 * logged once per loading cycle, gated by listLoadingStarted.
 */
package unnamed

import android.app.Application
import android.net.Uri
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.BayEventType
import com.daldevio.base.analytics.BayMode
import com.daldevio.base.analytics.BayToggled
import com.daldevio.base.analytics.DevicePositionChanged
import com.daldevio.base.analytics.DiffuserListLoaded
import com.daldevio.base.analytics.DiffuserListStartedLoading
import com.daldevio.base.analytics.DiffusersScreenEvent
import com.daldevio.base.analytics.ScheduleState
import com.daldevio.base.analytics.ScheduleStateChanged
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.e
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.DeviceOfflineException
import com.daldevio.firebase.rx.RxFirebaseException
import java.util.Comparator
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update

class DiffusersViewModel(application: Application) :
    BaseViewModel(application = application) {

    /**
     * Each use case is resolved from Koin only on first access through its getter, not at
     * construction.
     */
    private val observeListUseCaseLazy = lazy(DispatcherProvider2.defaultLazyMode()) {
        getKoin().get<ObserveDiffuserListDataUseCase>()
    }

    private val observeListUseCase: ObserveDiffuserListDataUseCase get() = observeListUseCaseLazy.value

    private val observeConnectionUseCaseLazy = lazy(DispatcherProvider2.defaultLazyMode()) {
        getKoin().get<ObserveConnectionUseCase>()
    }
    private val observeConnectionUseCase: ObserveConnectionUseCase get() = observeConnectionUseCaseLazy.value


    private val refreshUseCaseLazy = lazy(DispatcherProvider2.defaultLazyMode()) {
        getKoin().get<ObserveDiffuserUseCase>()
    }
    private val refreshUseCase: ObserveDiffuserUseCase get() = refreshUseCaseLazy.value


    private val setPositionUseCaseLazy = lazy(DispatcherProvider2.defaultLazyMode()) {
        getKoin().get<CartService>()
    }
    private val setPositionUseCase: CartService get() = setPositionUseCaseLazy.value


    private val scheduleUseCaseLazy = lazy(DispatcherProvider2.defaultLazyMode()) {
        getKoin().get<SetDefaultBayUseCase>()
    }
    private val scheduleUseCase: SetDefaultBayUseCase get() = scheduleUseCaseLazy.value


    /**
     * Read once when the view model is built, so the merger below comes from the user scope that
     * was current at that moment.
     */
    private val userScope = UserManager.userScope

    /**
     * Unlike the other lazies, this uses SYNCHRONIZED mode and resolves from the user scope rather
     * than from the global Koin instance.
     */
    private val diffuserListMergerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        userScope.get<ScopedServiceType>()
    }
    private val diffuserListMerger: ScopedServiceType get() = diffuserListMergerLazy.value

    private val screenEvent = DiffusersScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2)
    /**
     * Starts with the empty state shown and refreshing on, so the screen shows a loading empty
     * state until the first emission arrives.
     */
    private val diffuserListState: MutableStateFlow<DiffusersUiState> =
        MutableStateFlow(DiffusersUiState(isShowingEmptyState = true, isRefreshing = true))
    val diffuserListFlow = diffuserListState.asStateFlow()
    private val connectionState = MutableStateFlow(ConnectionState.CONNECTING)
    val connectionStateFlow = connectionState.asStateFlow()
    private val loadingState = MutableStateFlow(LoadState.LOADING)
    private val pendingDiffuserState = MutableStateFlow<HomeDiffuser?>(null)
    val pendingDiffuserFlow = pendingDiffuserState.asStateFlow()

    private val selectedUriState = MutableStateFlow<UriResultState?>(null)
    val selectedUriFlow = selectedUriState.asStateFlow()
    /**
     * Orders diffusers by ascending position; for positions 2, 0, 1 the sorted list is 0, 1, 2.
     */
    private val diffuserPositionComparator = Comparator<Diffuser> { a, b ->
        a.position.compareTo(b.position)
    }
    /**
     * Set by the first successful emission or by a list error; while false, markListLoading keeps
     * showing the empty state for an empty list.
     */
    private var hasReceivedData = false
    /**
     * Set by cancelAllTasks and consumed by the next successful list emission, which then clears
     * the merger's stored list.
     */
    private var refreshPending = false
    /**
     * Starts true so the very first list emission logs DiffuserListLoaded; reset to false after
     * one log.
     */
    private var listLoadingStarted = true
    /**
     * True only when items are already displayed and the connection observer reports LOADING,
     * which is when observeConnectionState marks items as loading.
     */
    fun isLoadingWithItemsNow(): Boolean {
        return diffuserListState.value.diffusers.isNotEmpty()
                && loadingState.value == LoadState.LOADING
    }

    /**
     * Calls setInitialized(false) on each existing diffuser object itself and copies every item,
     * so the state gets a new list even though the diffuser references are the same.
     */
    fun markAllItemsLoading() {
        diffuserListState.update { currentState ->
            currentState.copy(
                diffusers = currentState.diffusers.map { item ->
                    item.diffuser.setInitialized(false)
                    item.copy(diffuser = item.diffuser)
                }
            )
        }
    }

    /**
     * Branch order decides the message: a RxFirebaseException wins first, then anything
     * RestErrorMapper classifies as a connection error (even a timeout or offline exception), and
     * only then the timeout and offline checks; the fallback shows the raw throwable message.
     */
    private fun showError(throwable: Throwable) {
        when {
            throwable is RxFirebaseException -> {
                postTitleMessageRes(R.string.global_uh_oh, R.string.fragment_rooms_list_firebase_device_observer_error)
            }

            RestErrorMapper.isConnectionError(throwable) -> {
                // A silent error per RestErrorMapper gets the full error dialog, any other
                // connection error gets a bottom sheet message.
                if (RestErrorMapper.isSilentError(throwable, resourceProvider)) {
                    postRestErrorDialog(
                        RestErrorMapper.createErrorDialogInfo(
                            throwable,
                            resourceProvider
                        )
                    )
                } else {
                    postBottomSheetError(
                        RestErrorMapper.getErrorMessage(
                            throwable,
                            resourceProvider
                        )
                    )
                }
            }

            throwable is TimeoutException -> {
                postTitleMessageRes(R.string.global_uh_oh, R.string.rest_error_dialog_diffuser_unreachable_will_retry)
            }

            throwable is DeviceOfflineException -> {
                showDiffuserOfflineDialog(DialogStringResources.dialog_diffuser_offline_message)
            }

            else -> {
                postBottomSheetError(throwable.message)
            }
        }
    }

    private fun onUriSelected(uri: Uri) {
        selectedUriState.update { UriResultState.fromUri(uri) }
    }

    /**
     * Returns null whenever the factory cannot build an event for this diffuser, so callers must
     * check before logging.
     */
    fun getIgnoredScheduleStateChanged(diffuser: HomeDiffuser): ScheduleStateChanged? =
        ScheduleStateChangedFactory.buildFromSession(
            diffuser = diffuser,
            state = ScheduleState.IGNORED,
            appFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2
        )

    /**
     * On success merges the displayed diffusers with the new ones, sorts them by position and
     * rebuilds each item, keeping the previous in-progress flag and update status of an item with
     * the same id; on failure it keeps the list and only clears the success, empty and refreshing
     * flags.
     */
    fun onNewDiffuserListData(listData: ObserveDiffuserListDataUseCase.ResponseValues) {
        if (listData.success) {
            hasReceivedData = true
            // Logs the loaded event before the state changes, and only when a loading cycle is
            // open.
            notifyListLoaded(listData.diffusers.size)
            diffuserListState.update { currentState ->
                val sorted = diffuserListMerger.merge(
                    currentState.diffusers,
                    listData.diffusers
                ).sortedWith(comparator = diffuserPositionComparator)
                currentState.copy(
                    diffusers = sorted.map { diffuser ->
                        val existing = currentState.diffusers.firstOrNull {
                            it.diffuserId == diffuser.diffuserId
                        }
                        var diffuserUpdateStatus = existing?.diffuserUpdateStatus ?: OtaState.IDLE
                        val isStatusActionInProgress =
                            existing?.isStatusActionInProgress ?: false
                        // An updating HomeDiffuser starts (or re-requests) its update-status
                        // observer; otherwise the status drops to IDLE unless that diffuser's
                        // observer task is still running, so a finished observer does not leave a
                        // stale status.
                        if (diffuser is HomeDiffuser && diffuser.isUpdating) {
                            observeDiffuserUpdateStatus(diffuser.diffuserId)
                        } else if (!taskManager.isRunning(OBSERVE_DIFFUSER_UPDATE_STATUS_CALL_TYPE + diffuser.diffuserId)) {
                            diffuserUpdateStatus = OtaState.IDLE
                        }
                        DiffuserListItemState(
                            diffuser = diffuser,
                            isStatusActionInProgress = isStatusActionInProgress,
                            diffuserUpdateStatus = diffuserUpdateStatus
                        )
                    },
                    isSuccess = true,
                    isShowingEmptyState = false,
                    isRefreshing = false
                )
            }
            // Clearing happens after the merge, so the list built during this emission still uses
            // the merger's previous data.
            if (refreshPending) {
                refreshPending = false
                diffuserListMerger.clearList()
            }
        } else {
            diffuserListState.update { currentState ->
                currentState.copy(isSuccess = false, isShowingEmptyState = false, isRefreshing = false)
            }
        }
    }

    /**
     * Silently ignores diffusers that are not set up or are updating; only when both checks pass
     * is the network checked, which may show the offline toast.
     */
    fun updateDefaultBay(diffuser: HomeDiffuser, bypassAlwaysOnCheck: Boolean) {
        if (!diffuser.isSetupFinished || diffuser.status == DiffuserStatus2.UPDATING || !isOnlineOrShowError()) return

        // Without the bypass, an always-on diffuser is parked in pendingDiffuserState for the UI
        // and nothing is sent.
        val isAlwaysOnMode = diffuser.controllerMode is ActiveDiffuserController
        if (!bypassAlwaysOnCheck && isAlwaysOnMode) {
            // Hand the diffuser to the UI instead of updating it right away
            pendingDiffuserState.update { diffuser }
            return
        }

        // The call type is shared by all diffusers, so while any bay update runs, a second request
        // for any diffuser is dropped.
        if (taskManager.isRunning(UPDATE_DEFAULT_BAY_CALL_TYPE)) return

        taskManager.launch(callType = UPDATE_DEFAULT_BAY_CALL_TYPE) {
            val scheduleDeviceId = diffuser.diffuserId
            val scheduleData = diffuser.scheduleEntry
            // When a schedule entry exists, its second part is turned into a start epoch second in
            // the diffuser's scheduling time zone, keeping the first part unchanged.
            val epochSecond = scheduleData?.let {
                Pair(
                    it.first,
                    it.second.getStartEpochSecond(diffuser.scheduling.timeZone)
                )
            }
            val useTimer = diffuser.resolvedControllerMode is TimerControllerMode
            val setDefaultBayRequest =
                SetDefaultBayUseCase.Request(scheduleDeviceId, DiffuserBayType.NONE, useTimer, epochSecond)
            // Timer takes priority over schedule: a timer-mode diffuser with a schedule entry
            // still reports TIMER; no timer but a schedule gives SCHEDULE, neither gives
            // ALWAYS_ON.
            val bayMode = when {
                useTimer -> BayMode.TIMER
                epochSecond != null -> BayMode.SCHEDULE
                else -> BayMode.ALWAYS_ON
            }
            // The request always sends DiffuserBayType.NONE; progress flags the item as busy, and
            // both success and failure clear the flag.
            scheduleUseCase.run(setDefaultBayRequest).collectLatest { event ->
                when (event) {
                    is InProgress -> setDiffuserProgress(diffuser.diffuserId, true)
                    is Value -> {
                        val scheduleStateEvent = getIgnoredScheduleStateChanged(diffuser)
                        if (scheduleStateEvent != null) {
                            logAnalyticsEvent(scheduleStateEvent)
                        }
                        // The stop event uses the bay mode computed before the request, not any
                        // state returned by it.
                        val bayToggledEvent = BayToggled(
                            mode = bayMode,
                            eventType = BayEventType.STOPPED,
                            bayType = diffuser.primaryBayType.toAnalyticsEvent(),
                            diffuserId = diffuser.diffuserId,
                            appFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2
                        )
                        analyticsRepository.logEvent(bayToggledEvent)
                        setDiffuserProgress(diffuser.diffuserId, false)
                    }
                    is Fail -> {
                        setDiffuserProgress(diffuser.diffuserId, false)
                        val throwable = event.throwable
                        e(
                            logger = AppLogger2,
                            forClass = this@DiffusersViewModel,
                            message = "On stop buy error",
                            throwable = throwable
                        )
                        showError(throwable)
                    }
                }
            }
        }
    }

    /**
     * Clears the diffuser parked by updateDefaultBay for always-on confirmation.
     */
    fun clearPendingDiffuser() {
        pendingDiffuserState.update { null }
    }

    /**
     * Does nothing when there are no navigation args; otherwise the consumed Uri becomes a
     * UriResultState on selectedUriFlow.
     */
    fun registerUriListener(mainDLAction: DiffuserNavArgs?) {
        mainDLAction?.consume { uri ->
            // Publish the deep-link Uri through selectedUriFlow
            onUriSelected(uri)
        }
    }

    /**
     * Order matters: tasks are disposed (setting refreshPending) before items are marked loading,
     * and the observers are restarted last so they are not disposed by cancelAllTasks.
     */
    fun refresh() {
        refreshUseCase.run()
        cancelAllTasks()
        markAllItemsLoading()
        observeConnectionState()
        observeDiffuserListData()
    }

    /**
     * Each item is rebuilt from the diffuser, the flag and its update status.
     */
    fun setDiffuserProgress(diffuserId: String, inProgress: Boolean) {
        // Only the item whose diffuser id matches gets the new flag; every other item keeps its
        // own flag. An unknown id leaves all flags as they were.
        diffuserListState.update { currentState ->
            currentState.copy(
                diffusers = currentState.diffusers.map { item ->
                    val isStatusActionInProgress =
                        if (item.diffuser.diffuserId == diffuserId) inProgress else item.isStatusActionInProgress

                    DiffuserListItemState(
                        diffuser = item.diffuser,
                        isStatusActionInProgress = isStatusActionInProgress,
                        diffuserUpdateStatus = item.diffuserUpdateStatus
                    )
                }
            )
        }
    }

    /**
     * Progress events open a loading cycle, values go to onNewDiffuserListData and failures to
     * handleListError; collectLatest drops processing of an older event when a newer one arrives.
     */
    fun observeDiffuserListData() {
        taskManager.executeSafely(callType = OBSERVE_DIFFUSER_LIST_DATA_CALL_TYPE) {
            observeListUseCase.run().collectLatest { event ->
                event.onProgress { markListLoading() }
                    .onValue(::onNewDiffuserListData)
                    .onFail { handleListError(it) }
            }
        }
    }

    /**
     * Shows a success bottom sheet whose message includes the diffuser name.
     */
    fun showForgottenMessage(diffuserName: String) {
        val title = resolveString(R.string.info_message_success_title)
        val message =
            resolveStringWithArg(R.string.info_message_diffuser_successfully_forgotten, diffuserName)
        postBottomSheet(
            BottomSheetInfoMessageData(
                text = message,
                title = title,
                showGoodImage = true
            )
        )
    }

    // -----------------------------------------------------------------
    // OBSERVERS
    // -----------------------------------------------------------------
    fun observeConnectionState() {
        // Only Value events are handled; progress and failure events leave the connection and load
        // states unchanged.
        taskManager.executeSafely(OBSERVE_CONNECTION_STATE_CALL_TYPE) {
            observeConnectionUseCase.run().collectLatest { event ->
                if (event is Value) {
                    val response = event.responseValues as ObserveConnectionUseCase.ResponseValues
                    connectionState.update { response.connectionState }
                    loadingState.update { response.loadState }

                    // Checked after both states are written, so the new load state decides whether
                    // displayed items are marked loading and the refresh indicator is shown.
                    if (isLoadingWithItemsNow()) {
                        markAllItemsLoading()
                        diffuserListState.update { currentState ->
                            currentState.copy(isRefreshing = true)
                        }
                    }
                }
            }
        }
    }

    fun observeDiffuserUpdateStatus(diffuserId: String) {
        // The diffuser id is appended to the call type, so each diffuser has its own task key and
        // the list merge can check whether that diffuser is observed.
        val callType = OBSERVE_DIFFUSER_UPDATE_STATUS_CALL_TYPE + diffuserId
        taskManager.executeSafely(callType) {
            // The use case is resolved from Koin on every call and given a coroutine scope from
            // taskManager on the IO dispatcher.
            getKoin().get<ObserveDiffuserUpdateUseCase>()
                .run(
                    ObserveDiffuserUpdateUseCase.DiffuserUpdateRequest(
                        diffuserId, taskManager.getCoroutineScope(
                            LocalDispatchers.IO))
                )
                .debounce(450)
                .collectLatest { event ->
                    when (event) {
                        is InProgress -> Unit
                        is Value -> {
                            val response = event.responseValues as ObserveDiffuserUpdateUseCase.DiffuserUpdateResponse
                            updateDiffuserStatus(diffuserId, status = response.updateStatus)
                        }
                        is Fail -> {
                            e(
                                logger = AppLogger2,
                                forClass = this@DiffusersViewModel,
                                message = "Diffuser update observation error",
                                throwable = event.throwable
                            )
                            // A failed observation marks the item's status as ERROR rather than
                            // leaving the last reported status.
                            updateDiffuserStatus(diffuserId, status = OtaState.ERROR)
                        }
                    }
                }
        }
    }

    /**
     * Sets refreshPending even when called outside refresh, so the next successful list emission
     * will clear the merger's list.
     */
    fun cancelAllTasks() {
        refreshPending = true
        taskManager.disposeAll()
    }
    // -----------------------------------------------------------------


    // -----------------------------------------------------------------
    // LOGGING EVENTS
    // -----------------------------------------------------------------
    fun notifyListLoaded(size: Int) {
        // Logs DiffuserListLoaded once per cycle; a second emission in the same cycle is not
        // logged until notifyListStartedLoading reopens it.
        if (listLoadingStarted) {
            listLoadingStarted = false
            logAnalyticsEvent(DiffuserListLoaded(screenEvent, size))
        }
    }

    /**
     * Reopens the loading cycle and logs the start event on every progress emission of the list
     * observer.
     */
    fun notifyListStartedLoading() {
        listLoadingStarted = true
        logAnalyticsEvent(DiffuserListStartedLoading(screenEvent))
    }
    // -----------------------------------------------------------------


    // -----------------------------------------------------------------
    // ACTIONS
    // -----------------------------------------------------------------
    fun setDevicePosition(diffuser: Diffuser, newPosition: Int) {
        // Sends only the new position for one device; the displayed list is not reordered here.
        taskManager.launch(callType = SET_DEVICE_POSITION_CALL_TYPE) {
            val request = CartService.Request(
                deviceId = diffuser.diffuserId,
                newPosition = newPosition
            )
            setPositionUseCase.run(request).collectLatest { event ->
                when (event) {
                    is InProgress -> Unit
                    is Value -> {
                        // On success the change is logged and a DevicePositionChanged event is
                        // sent; failures go through showError.
                        AppLogger2.i("Diffuser ${diffuser.diffuserId} position changed to $newPosition")
                        val positionEvent = DevicePositionChanged(diffuserId = diffuser.diffuserId)
                        analyticsRepository.logEvent(positionEvent)
                    }
                    is Fail -> {
                        e(
                            logger = AppLogger2,
                            forClass = this@DiffusersViewModel,
                            message = "Update diffuser ${diffuser.diffuserId} position to $newPosition",
                            throwable = event.throwable
                        )
                        showError(event.throwable)
                    }
                }
            }
        }
    }
    // -----------------------------------------------------------------


    // -----------------------------------------------------------------
    // LIST STATE
    // -----------------------------------------------------------------
    fun updateDiffuserStatus(diffuserId: String, status: OtaState) {
        // Replaces only the item with a matching id; if no item matches, the state is returned
        // unchanged and nothing is emitted.
        diffuserListState.update { currentState ->
            val target = currentState.diffusers.firstOrNull {
                it.diffuserId == diffuserId
            } ?: return@update currentState

            val updatedItem = target.copy(
                diffuserUpdateStatus = status
            )

            currentState.copy(
                diffusers = currentState.diffusers.map {
                    if (it.diffuserId == diffuserId) updatedItem else it
                }
            )
        }
    }

    /**
     * Clears every item's in-progress flag; the empty state shows only before any data or error
     * arrived and while the list is empty, otherwise it follows isRefreshing.
     */
    private fun markListLoading() {
        notifyListStartedLoading()
        diffuserListState.update {
            // Example: on first load with no items, isShowing is true; after data arrived, it
            // equals the current isRefreshing value.
            val isShowing = if (!hasReceivedData && it.diffusers.isEmpty()) true else it.isRefreshing
            it.copy(
                diffusers = it.diffusers.map { item -> item.copy(isStatusActionInProgress = false) },
                isShowingEmptyState = isShowing
            )
        }
    }

    /**
     * Treats the error as a finished load: marks data as received, logs a loaded event with size
     * 0, empties the list without showing the empty state and posts a generic message.
     */
    private fun handleListError(throwable: Throwable) {
        e(AppLogger2, this, "Observe diffuser list data error", throwable)
        hasReceivedData = true
        notifyListLoaded(0)
        diffuserListState.update {
            it.copy(diffusers = emptyList(), isShowingEmptyState = false, isRefreshing = false)
        }
        postTitleMessageRes(R.string.global_oh_no, R.string.error_something_went_wrong)
    }
    // -----------------------------------------------------------------


    // -----------------------------------------------------------------
    // UTILS
    // -----------------------------------------------------------------
    fun isOnlineOrShowError(): Boolean {
        // Posts the offline toast and returns false when there is no connection, so callers can
        // return right away.
        if (!NetworkUtility.isOnline()) {
            postToastRes(R.string.global_connection_error_offline)
            return false
        }
        return true
    }
    // -----------------------------------------------------------------


    // -----------------------------------------------------------------
    // COMPANION
    // -----------------------------------------------------------------
    companion object {
        /**
         * Keys used by taskManager to name, check and replace tasks; the update-status key is a
         * prefix completed with a diffuser id.
         */
        private const val OBSERVE_DIFFUSER_LIST_DATA_CALL_TYPE =
            "com.daldevio.android.call_type.observe_diffuser_list_data"
        private const val OBSERVE_CONNECTION_STATE_CALL_TYPE =
            "com.daldevio.android.call_type.observe_connection_state"
        private const val SET_DEVICE_POSITION_CALL_TYPE =
            "com.daldevio.android.call_type.set_device_position"
        private const val UPDATE_DEFAULT_BAY_CALL_TYPE =
            "com.daldevio.android.call_type.update_default_bay"
        private const val OBSERVE_DIFFUSER_UPDATE_STATUS_CALL_TYPE =
            "com.daldevio.android.call_type.observe_diffuser_update_status"
    }
    // -----------------------------------------------------------------
}
