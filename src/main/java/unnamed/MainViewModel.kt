/*
 * Drives a tabbed main screen. It keeps the selected tab, a queue of pending views (the tutorial
 * and the notification permission prompt), a queue of newly detected smart vials and navigation
 * requests, and exposes each as a read-only StateFlow that the screen collects. refreshAll starts
 * observing main diffuser data. Each loaded result updates the response-code and loading flows,
 * may queue the notification prompt, and feeds new detections into their queue; only the first
 * loaded result also checks geofences. The pending-view and detection queues each emit one item at
 * a time and wait behind a gate that only the screen's callback reopens. The selected tab is
 * stored in the SavedStateHandle so it can be restored after recreation.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import com.braze.Braze
import com.braze.enums.NotificationSubscriptionType
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DeliveriesScreenEvent
import com.daldevio.base.analytics.DiffusersScreenEvent
import com.daldevio.base.analytics.DiscoverScreen
import com.daldevio.base.analytics.MarketPlaceOpened
import com.daldevio.base.analytics.SettingsScreenEvent
import com.daldevio.base.analytics.ShopScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.datasources.geofencing.service.GeofencePermissionsRevokeWorker
import com.daldevio.datasources.geofencing.service.GeofenceSetupWorker
import java.util.Date
import kotlin.math.min
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import timber.log.Timber

class MainViewModel(
    private val savedStateHandle: SavedStateHandle,
    application: Application
) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "MainViewModel"

    private val preferences: Preferences by inject()
    private val homeUseCase: DeviceSetupVideoUseCase by inject()
    /**
     * Resolved from UserManager.userScope rather than the default Koin scope used by the fields
     * above.
     */
    private val mainDataUseCase: ObserveDiffuserMainDataUseCase by UserManager.userScope.inject()

    /**
     * Ordered list holding at most one entry per runtime class (see addPendingView).
     * schedulePendingView takes entries from the head.
     */
    private val pendingViews: MutableList<PendingView> = mutableListOf()
    /**
     * Gate for pending views: it is cleared when a view is emitted and set again only by
     * scheduleTabSelection. While it is false, schedulePendingView does nothing.
     */
    private var tabSelectionAllowed = true
    /**
     * Limits the geofence check to the first loaded main-data result of this instance.
     */
    private var hasLoadedMainData = false
    /**
     * Gate for the detection queue, closed by advanceDetectionQueue when it emits and reopened by
     * resetDetectionCheck.
     */
    private var readyForDetection = true

    val isIntroAlreadyShown: Boolean
        get() = preferences.introAlreadyShown

    // StateFlow funnel start -----------------------------------------------------------------------
    private val selectedPositionState = MutableStateFlow(MainScreenTab.DIFFUSERS)
    val selectedPositionFlow = selectedPositionState.asStateFlow()
    private val selectedTabState = MutableStateFlow(MainScreenTab.DIFFUSERS)
    val selectedTabFlow = selectedTabState.asStateFlow()
    /**
     * Receives the video tutorial URL from observeHomeData.
     */
    private val currentPendingViewState = MutableStateFlow<String?>(null)
    val currentPendingViewFlow = currentPendingViewState.asStateFlow()
    private val discoverEnabledState = MutableStateFlow(
        FeatureFlagValue(FeatureFlags.Remote.isDiscoverFeatureEnabled)
    )
    val discoverEnabledFlow = discoverEnabledState.asStateFlow()
    /**
     * Holds diffuserCount from the latest loaded result and stays 0 until the first load.
     */
    private val mainDataResponseCodeState = MutableStateFlow(0)
    val mainDataResponseCodeFlow = mainDataResponseCodeState.asStateFlow()
    private val loadingState = MutableStateFlow(false)
    val loadingFlow = loadingState.asStateFlow()
    private val pendingViewState = MutableStateFlow<PendingView?>(null)
    val pendingViewFlow = pendingViewState.asStateFlow()
    /**
     * FIFO list that is appended on every loaded main-data result and drained one item per open
     * gate.
     */
    private val detectionQueue: MutableList<DetectedSmartVialData> = mutableListOf()
    private val detectionState = MutableStateFlow<DetectedSmartVialData?>(null)
    val detectionFlow = detectionState.asStateFlow()
    private val navigationRequestState = MutableStateFlow<NavigationRequest?>(null)
    val navigationRequestFlow = navigationRequestState.asStateFlow()
    // StateFlow funnel end -------------------------------------------------------------------------

    init {
        observeHomeData()
        // Reapplies a tab saved before recreation, after observation has already started.
        savedStateHandle.get<MainScreenTab>(KEY_SELECTED_POSITION)?.let(::setSelectedPosition)
    }

    /**
     * Logs the screen event for the given tab; SHOP also logs MarketPlaceOpened.
     */
    fun trackTabScreen(selectedTab: MainScreenTab) {
        when (selectedTab) {
            MainScreenTab.DIFFUSERS -> logScreenEvent(DiffusersScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2))
            MainScreenTab.SHOP -> logScreenEvent(ShopScreenEvent())
                .also { logAnalyticsEvent(MarketPlaceOpened()) }
            MainScreenTab.DELIVERIES -> logScreenEvent(DeliveriesScreenEvent())
            MainScreenTab.SETTINGS -> logScreenEvent(SettingsScreenEvent())
            MainScreenTab.EXPLORE -> logScreenEvent(DiscoverScreen())
        }
    }

    /**
     * Stores epoch milliseconds, which isNotificationPermissionDue compares against, so recording
     * holds off the prompt for one day.
     */
    fun recordNotificationPermissionTime() {
        preferences.notificationPermissionTime = Date().time
    }

    private fun observeHomeData() {
        taskManager.launch {
            // InProgress is ignored, Fail is only logged, and Value is cast to the video tutorial
            // response.
            homeUseCase.run().collectLatest { event ->
                when (event) {
                    is InProgress -> {
                    }
                    is Value -> {
                        val videoUrl =
                            (event.responseValues as DeviceSetupVideoUseCase.VideoTutorialResponse).videoTutorialUrl
                        Timber.i(this@MainViewModel, "Video tutorial URL received")
                        currentPendingViewState.tryEmit(videoUrl)
                    }
                    is Fail -> {
                        Timber.e(
                            this@MainViewModel,
                            "Observe video tutorial URL error",
                            event.throwable
                        )
                    }
                }
            }
        }
    }

    /**
     * Called after the screen has handled a detection. With true, it immediately emits the next
     * detection, or null if the queue is empty.
     */
    fun resetDetectionCheck(checkNewDetections: Boolean) {
        readyForDetection = true
        if (checkNewDetections) {
            advanceDetectionQueue()
        }
    }

    /**
     * Acts only while the gate is open. A queued item closes the gate and is emitted, while an
     * empty queue emits null to clear the screen. While the gate is closed, items stay queued.
     */
    fun advanceDetectionQueue() {
        if (readyForDetection) {
            val nextDetection = detectionQueue.removeFirstOrNull()
            if (nextDetection != null) {
                readyForDetection = false
                detectionState.update { nextDetection }
            } else {
                detectionState.update { null }
            }
        }
    }

    /**
     * Reopens the pending-view gate, then emits the next view after the delay.
     */
    fun scheduleTabSelection(delayMillis: Long) {
        tabSelectionAllowed = true
        schedulePendingView(delayMillis)
    }

    /**
     * The gate is checked before the delay. After the delay the head is removed and emitted, or
     * null is emitted if the list is empty.
     */
    fun schedulePendingView(delayMillis: Long = 0) {
        if (tabSelectionAllowed) {
            taskManager.launch {
                delay(delayMillis)
                val pendingView = pendingViews.removeFirstOrNull()
                if (pendingView != null) {
                    tabSelectionAllowed = false
                    pendingViewState.update { pendingView }
                } else {
                    pendingViewState.update { null }
                }
            }
        }
    }

    /**
     * Starts main-data observation, queues the tutorial if needed, offers the next detection, then
     * syncs the push subscription.
     */
    fun refreshAll() {
        observeMainData()
        showTutorialIfNeeded()
        advanceDetectionQueue()
        updatePushSubscription()
    }

    private fun observeMainData() {
        // Runs under the fixed OBSERVE_MAIN_DATA_CALL_TYPE key with cancelPrevious set.
        taskManager.executeSafely(OBSERVE_MAIN_DATA_CALL_TYPE, cancelPrevious = true) {
            mainDataUseCase.run(ObserveDiffuserMainDataUseCase.ObserveDiffuserRequest()).collectLatest { event ->
                when (event) {
                    is InProgress -> {
                    }
                    is Value -> {
                        val mainDataResponse =
                            event.responseValues as ObserveDiffuserMainDataUseCase.ObserveDiffuserResponse
                        val isHomeScreenLoaded = mainDataResponse.isHomeLoaded
                        // The loading flow mirrors isHomeLoaded, and the rest of the handling runs
                        // only when it is true.
                        loadingState.update { isHomeScreenLoaded }
                        if (isHomeScreenLoaded) {
                            onMainDataLoaded(mainDataResponse)
                        }
                    }
                    is Fail -> {
                        Timber.e(
                            this@MainViewModel,
                            "Diffuser main data observation error",
                            event.throwable
                        )
                        postTitleMessageRes(
                            R.string.global_oh_no,
                            R.string.error_something_went_wrong
                        )
                    }
                }
            }
        }
    }

    /**
     * The survey flag can only be turned off here: if it is enabled and diffuserCount is 3, it
     * becomes false; with a count of 0 it stays true.
     */
    private fun onMainDataLoaded(mainDataResponse: ObserveDiffuserMainDataUseCase.ObserveDiffuserResponse) {
        val responseCode = mainDataResponse.diffuserCount
        if (preferences.isOnboardingSurveyEnabled) {
            preferences.isOnboardingSurveyEnabled =
                (responseCode == 0)
        }
        if (hasLoadedMainData.not()) {
            val homeDiffusers = mainDataResponse.homeDiffusers
            updateGeofences(homeDiffusers)
            hasLoadedMainData = true
        }
        mainDataResponseCodeState.update { responseCode }
        // The prompt is queued only when the user has home diffusers and the one-day wait has
        // passed.
        if (mainDataResponse.homeDiffusers.isNotEmpty() && isNotificationPermissionDue()) {
            addPendingView(PendingView.NOTIFICATION_PERMISSION)
            schedulePendingView()
        }
        detectionQueue.addAll(mainDataResponse.detectedNewSmartVials)
        advanceDetectionQueue()
    }

    /**
     * Skips a view whose runtime class is already queued. The insert index is clamped to the list
     * size, so position 5 in a two-item list lands at index 2, the end.
     */
    fun addPendingView(pendingView: PendingView) {
        if (pendingViews.any { it::class.java == pendingView::class.java }) {
            return
        }
        pendingViews.add(min(pendingViews.size, pendingView.position), pendingView)
    }

    /**
     * True only on API 33 or later and when more than 86,400,000 ms have passed since the recorded
     * time; a time recorded 25 hours ago makes it due.
     */
    internal fun isNotificationPermissionDue(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                Date().time - preferences.notificationPermissionTime > 1.days.inWholeMilliseconds
    }

    // Braze push updates -------------------------------------------------------------------------
    fun updatePushSubscription(waitForNotificationPermission: Boolean = true) {
        try {
            // While the prompt is still due, the subscription is left untouched unless the caller
            // passes false.
            if (isNotificationPermissionDue() && waitForNotificationPermission) {
                return
            }
            val application = application
            // Not permitted maps to UNSUBSCRIBED. Permitted maps to OPTED_IN on API 33 or later
            // and to SUBSCRIBED below that. Any exception here is caught and ignored.
            Braze.getInstance(application).currentUser?.setPushNotificationSubscriptionType(
                when {
                    !KnownPermissions.isNotificationsPermitted(application) -> {
                        NotificationSubscriptionType.UNSUBSCRIBED
                    }

                    Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 -> NotificationSubscriptionType.OPTED_IN
                    else -> NotificationSubscriptionType.SUBSCRIBED
                }
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Persists the tab and updates selectedTabState, leaving selectedPositionState unchanged.
     */
    fun selectNavItem(selectedNavItem: NavItem) {
        val tab = MainScreenTab.fromBottomNavItem(selectedNavItem)
        savedStateHandle[KEY_SELECTED_POSITION] = tab
        selectedTabState.update { tab }
    }

    /**
     * A null request is ignored; a non-null one is set from a coroutine started by taskManager.
     */
    fun requestNavigation(request: NavigationRequest?) {
        if (request == null) return
        taskManager.launch {
            navigationRequestState.update { request }
        }
    }

    override fun restoreState(arguments: Bundle?) {
        // On API 33 and later the typed getParcelable is used; below that, a deprecated lookup
        // followed by a safe cast.
        val bundleArgs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(
                "com.daldevio.android.key.bundle_args", BundleArgs::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<Parcelable?>("com.daldevio.android.key.bundle_args") as? BundleArgs
        }
        // A tab already held in saved state takes precedence over the launch destination.
        if (!savedStateHandle.contains(KEY_SELECTED_POSITION) && bundleArgs != null && bundleArgs.destination != null) {
            setSelectedPosition(bundleArgs.destination)
        }
        // The navigation request is forwarded whenever arguments are present, even when the
        // destination was skipped.
        if (bundleArgs != null) {
            requestNavigation(bundleArgs.navigationRequest)
        }
    }

    /**
     * Writes both tab flows and the saved state so all three agree.
     */
    fun setSelectedPosition(position: MainScreenTab) {
        selectedPositionState.value = position
        selectedTabState.value = position
        savedStateHandle[KEY_SELECTED_POSITION] = position
    }

    fun markIntroShown() {
        preferences.introAlreadyShown = true
    }

    /**
     * Queues the tutorial only until markIntroShown has been called.
     */
    fun showTutorialIfNeeded() {
        if (isIntroAlreadyShown) {
            return
        }
        addPendingView(PendingView.TUTORIAL)
        schedulePendingView()
    }

    private fun updateGeofences(homeDiffusers: List<HomeDiffuser>) {
        // Does nothing unless at least one home diffuser has away mode on. The background location
        // permission then decides between the setup worker and the revoke worker.
        if (homeDiffusers.any { it.awayMode.value }) {
            Timber.i(this, "Away mode active. Initializing Away mode.")
            if (KnownPermissions.isBackgroundLocationPermitted(application)) {
                Timber.i(this, "Location permission granted. Setting up geofences.")
                GeofenceSetupWorker.queue(application)
            } else {
                Timber.i(this, "Location permission denied. Disabling Away mode.")
                GeofencePermissionsRevokeWorker.queue(application, 3)
            }
        }
    }

    /**
     * An index past the end falls back to the last item, so index 7 with five items returns the
     * item at index 4.
     */
    fun getNavigationItemAt(navigationItems: List<NavItem>, currentPageIndex: Int): NavItem {
        return if (currentPageIndex < navigationItems.size) {
            navigationItems[currentPageIndex]
        } else {
            navigationItems.last()
        }
    }

    /**
     * Delegates to taskManager.disposeAll for the work launched through it, including the
     * observations above.
     */
    fun disposeSubscriptions() {
        taskManager.disposeAll()
    }

    companion object {
        /**
         * Saved-state key, shared by init, selectNavItem, restoreState and setSelectedPosition.
         */
        private const val KEY_SELECTED_POSITION = "com.daldevio.android.key.selected_position"
        private const val OBSERVE_MAIN_DATA_CALL_TYPE = "com.daldevio.android.call_type.observe_main_data"
    }
}
