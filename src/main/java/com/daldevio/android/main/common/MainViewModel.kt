/*
 * Backs the main screen with a view model that tracks the bottom navigation bar, the selected tab,
 * diffuser counts and a queue of views shown one at a time over the screen. Remote feature flags
 * are collected from init in viewModelScope and shape the tab order, badges and a companion item.
 * Diffuser data is observed through a use case only between onStart and onStop. Each loaded data
 * emission updates the counts, may set up away-mode geofencing once, and feeds two queues: pending
 * views and newly detected smart vials. The screen must call onPendingViewHandled and
 * onDetectedSmartVialHandled after showing an item, or the next item is never offered.
 */
package com.daldevio.android.main.common

import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.braze.enums.NotificationSubscriptionType
import com.daldevio.android.core.PendingView
import com.daldevio.android.main.MainFragmentArgs
import com.daldevio.android.main.MainScreenTab
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.geofencing.service.GeofencePermissionsRevokeWorker
import com.daldevio.datasources.geofencing.service.GeofenceSetupWorker
import com.daldevio.devicesetup.usecase.ObserveDiffuserMainDataUseCase
import com.daldevio.usersession.UserSessionScope
import java.util.Date
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.BottomNavResolver
import com.daldevio.android.R
import unnamed.TimedGettingStartedWithPuraUIManager

/**
 * savedStateHandle keeps the selected tab across process recreation. The application is passed to
 * BaseViewModel and read back through getApplication for permission checks and for enqueuing
 * workers.
 */
@KoinViewModel
class MainViewModel(
    val savedStateHandle: SavedStateHandle,
    application: Application
) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "MainViewModel"

    /**
     * Injected lazily through Koin, and already read during construction to build the initial nav
     * bar state and the timed getting-started manager.
     */
    private val preferences: Preferences by inject()

    /**
     * Resolved lazily from the user-session scope with a synchronized lazy, so it is first created
     * inside startDataObservation, which returns early when that scope is closed.
     */
    private val observeDiffuserMainDataUseCase: ObserveDiffuserMainDataUseCase by UserSessionScope.getOrCreateScope().inject(
        mode = LazyThreadSafetyMode.SYNCHRONIZED
    )

    /**
     * Queue of views waiting to be offered, in the order set by addPendingView; the head stays in
     * the list while on offer and is removed only in onPendingViewHandled.
     */
    private val pendingViews = mutableListOf<PendingView>()
    /**
     * Gate for checkPendingViews: true means nothing is on offer, so a check may post the head; it
     * turns false once a view is posted.
     */
    private var isPendingViewHandled = true

    /**
     * First-in, first-out list of smart vials reported by data emissions;
     * checkDetectedNewSmartVials takes them one at a time.
     */
    private val detectedNewSmartVials = mutableListOf<DetectedSmartVialData>()
    /**
     * Same gate as isPendingViewHandled, but for detected vials.
     */
    private var isDetectedSmartVialHandled = true

    /**
     * Changed only through setInitialPosition, while selectedTab also follows user taps.
     */
    private val _initialTabPosition = MutableStateFlow<BottomNavItem>(BottomNavItem.Diffusers)
    val initialTabPosition = _initialTabPosition.asStateFlow()

    private val _selectedTab = MutableStateFlow<BottomNavItem>(BottomNavItem.Diffusers)
    val selectedTab = _selectedTab.asStateFlow()

    /**
     * Built during construction, before init runs, from the current remote tab sequence and the
     * settings badge conditions; the flag observers later overwrite parts of it.
     */
    private val _bottomNavBarUiState = MutableStateFlow(getInitialBottomNavBarUiState())
    val bottomNavBarUiState = _bottomNavBarUiState.asStateFlow()

    private val _diffusersCount = MutableStateFlow(0)
    val diffusersCount = _diffusersCount.asStateFlow()

    private val _activeDiffusersCount = MutableStateFlow(0)
    val activeDiffusersCount = _activeDiffusersCount.asStateFlow()

    private val _homeDiffusersCount = MutableStateFlow(0)
    val homeDiffusersCount = _homeDiffusersCount.asStateFlow()

    private val _isNetworkConnected = MutableStateFlow(false)

    val isNetworkConnected = _isNetworkConnected.asStateFlow()

    private val _pendingView = MutableStateFlow<PendingView?>(null)
    val pendingView = _pendingView.asStateFlow()

    private val _detectedNewFragranceData = MutableStateFlow<DetectedSmartVialData?>(null)
    val detectedNewFragranceData = _detectedNewFragranceData.asStateFlow()

    private val _pendingDeeplink = MutableStateFlow<MainDLAction?>(null)
    val pendingDeeplink = _pendingDeeplink.asStateFlow()

    /**
     * Mirrors the remote developer-options flag and is written only by
     * observeDeveloperOptionsFeatureFlag.
     */
    private var isDeveloperOptionsModeEnabled = false

    /**
     * Makes away-mode setup run on the first loaded emission only, for the life of this view
     * model.
     */
    private var isAwayModeInitialized = false

    /**
     * Created with the injected preferences; doOnNewDataReceived passes it the home diffuser list
     * or tells it there are none.
     */
    val timedGettingStartedWithPuraUIManager = TimedGettingStartedWithPuraUIManager(preferences)

    init {
        observeDeveloperOptionsFeatureFlag()
        // A tab saved earlier wins here, and handleArguments then skips its own start-tab choice
        // because the key is present.
        savedStateHandle.get<BottomNavItem>(KEY_SELECTED_POSITION)?.let { position ->
            setInitialPosition(position)
        }
        observeTabBarSequenceFeatureFlag()
        observeShowMiniDiffuserCompanionFlag()
    }

    /**
     * Does nothing while a view is on offer. Otherwise, after an optional delay on the IO
     * dispatcher, it posts the head of the queue without removing it, or posts null when the queue
     * is empty.
     */
    private fun checkPendingViews(delayMillis: Long = 0L) {
        if (isPendingViewHandled) {
            taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
                delay(delayMillis)
                pendingViews.firstOrNull()?.let { pendingView ->
                    this@MainViewModel.isPendingViewHandled = false
                    this@MainViewModel._pendingView.update { pendingView }
                } ?: run {
                    this@MainViewModel._pendingView.update { null }
                }
            }
        }
    }

    /**
     * Runs for each emission whose loaded flag is true. The home count is the size of the home
     * list, while the total and online counts come straight from the response.
     */
    private fun doOnNewDataReceived(
        responseValues: ObserveDiffuserMainDataUseCase.DiffuserMainDataResponseValues,
    ) {
        val totalDiffusersCount = responseValues.totalCount
        val homeDiffusers = responseValues.homeDiffusers
        val homeDiffusersCount = homeDiffusers.size
        val activeDiffusersCount = responseValues.onlineCount

        if (!isAwayModeInitialized) {
            initializeAwayMode(responseValues.homeDiffusers)
            isAwayModeInitialized = true
        }

        _diffusersCount.update { totalDiffusersCount }
        _activeDiffusersCount.update { activeDiffusersCount }
        _homeDiffusersCount.update { homeDiffusersCount }

        // The notification prompt is queued only when home diffusers exist and the prompt is due;
        // addPendingView ignores it while it is still queued.
        if (homeDiffusers.isNotEmpty() && shouldShowNotificationPermission) {
            addPendingView(PendingView.NOTIFICATION_PERMISSION)
            checkPendingViews()
        }

        // Auto pairing is offered on every emission; once it has been handled and removed, the
        // next emission queues it again.
        enableAutoPairingComponent()

        // Detections are appended even while one is on offer, so none is dropped; the check posts
        // only when the previous one was handled.
        detectedNewSmartVials.addAll(responseValues.detectedNewSmartVials)
        checkDetectedNewSmartVials()

        if (homeDiffusers.isNotEmpty()) {
            timedGettingStartedWithPuraUIManager.onHomeDiffusersUpdated(homeDiffusers)
        } else {
            timedGettingStartedWithPuraUIManager.onNoHomeDiffusers()
        }
    }

    private fun enableAutoPairingComponent() {
        addPendingView(PendingView.AUTO_PAIRING)
        checkPendingViews()
    }

    /**
     * Only the Settings badge is set up front; the Explore badge is set later by
     * evaluateExploreBadgeVisibility.
     */
    private fun getInitialBottomNavBarUiState(): BottomNavResolver {
        val badges: Map<BottomNavItem, Boolean> = if (areSettingsBadgeConditionsMet()) {
            mapOf(BottomNavItem.Settings to true)
        } else {
            mapOf()
        }
        val navBarItems = getNavBarItems()

        return BottomNavResolver(
            isVisible = true,
            navBarItems = navBarItems,
            badges = badges
        )
    }

    private fun getNavBarItems() = mapTabBarSequenceToBottomNavItems(
        FeatureFlags.Remote.getTabBarSequence()
    )

    /**
     * Runs on the main dispatcher and copies each flag value into isMiniDiffuserCompanionVisible,
     * leaving the other fields as they are.
     */
    private fun observeShowMiniDiffuserCompanionFlag() {
        viewModelScope.launch(LocalDispatchers.main) {
            FeatureFlags.Remote.isShowMiniDiffuserCompanion().collectLatest {
                _bottomNavBarUiState.update { state ->
                    state.copy(isMiniDiffuserCompanionVisible = it)
                }
            }
        }
    }

    /**
     * True only on API 33 and above when more than one day (86,400,000 ms) has passed since the
     * stored request time. For example, a request made 25 hours ago gives 90,000,000 ms, which is
     * larger, so the result is true; a request 23 hours ago gives false.
     */
    private val shouldShowNotificationPermission: Boolean
        get() {
            if (Build.VERSION.SDK_INT >= 33) {
                val currentTime = Date().time // current time in millis

                val timeFromNotificationPermissionRequest =
                    currentTime - preferences.notificationPermissionTime

                if (timeFromNotificationPermissionRequest > 1.days.inWholeMilliseconds) {
                    return true
                }
            }
            return false
        }

    /**
     * Acts on the first home diffuser with active away mode and then stops, so later ones are not
     * checked. With background location allowed, a worker sets up geofences; otherwise the revoke
     * worker is enqueued with 3L as its second argument.
     */
    private fun initializeAwayMode(homeDiffusers: List<HomeDiffuser>) {
        for (homeDiffuser in homeDiffusers) {
            if (!homeDiffuser.awayMode.isActive) continue

            Timber.i(this, "Away mode active. Initializing Away mode.")

            if (KnownPermissions.isBackgroundLocationPermitted(getApplication<Application>())) {
                Timber.i(this, "Location permission granted. Setting up geofences.")
                GeofenceSetupWorker.enqueue(getApplication<Application>())
            } else {
                Timber.i(this, "Location permission denied. Disabling Away mode.")
                GeofencePermissionsRevokeWorker.enqueue(getApplication<Application>(), 3L)
            }

            break
        }
    }

    /**
     * Keeps the order of the remote sequence and drops strings that fromTab does not recognise.
     * For example, three strings with one unknown give two items, and an empty sequence gives an
     * empty list.
     */
    private fun mapTabBarSequenceToBottomNavItems(tabSequence: List<String>): List<BottomNavItem> {
        val items = mutableListOf<BottomNavItem>()

        tabSequence.forEach {
            BottomNavItem.fromTab(it)?.let { navItem ->
                items.add(navItem)
            }
        }

        return items
    }

    /**
     * Runs on IO, and collectLatest keeps only the newest flag value.
     */
    private fun observeDeveloperOptionsFeatureFlag() {
        viewModelScope.launch(LocalDispatchers.IO) {
            FeatureFlags.Remote.isDeveloperOptionsEnabled.collectLatest {
                isDeveloperOptionsModeEnabled = it
            }
        }
    }

    /**
     * Each new sequence replaces only navBarItems, keeping visibility, badges and companion state.
     */
    private fun observeTabBarSequenceFeatureFlag() {
        viewModelScope.launch(LocalDispatchers.IO) {
            FeatureFlags.Remote.getTabBarSequenceObservable().collectLatest { tabSequence ->
                val navItems = mapTabBarSequenceToBottomNavItems(tabSequence)
                _bottomNavBarUiState.update { currentState ->
                    currentState.copy(navBarItems = navItems)
                }
            }
        }
    }

    /**
     * Returns true only when the remote banner flag is on, notifications are not permitted and the
     * stored badge preference is still true; any other mix returns false.
     */
    private fun areSettingsBadgeConditionsMet(): Boolean {
        if (FeatureFlags.Remote.isNotificationsSettingsBannerEnabled()) {
            val notificationsPermitted = KnownPermissions.isNotificationsPermitted(getApplication<Application>())
            val settingsBadgeVisible = preferences.isSettingsBadgeVisible
            if (!notificationsPermitted && settingsBadgeVisible) {
                return true
            }
        }
        return false
    }

    /**
     * Sets both the initial and the selected tab and saves it, so a recreated view model restores
     * it in init.
     */
    private fun setInitialPosition(navItem: BottomNavItem) {
        _initialTabPosition.value = navItem
        _selectedTab.value = navItem
        savedStateHandle[KEY_SELECTED_POSITION] = navItem
    }

    private fun showTutorial() {
        if (preferences.introAlreadyShown) return

        addPendingView(PendingView.TUTORIAL)
        checkPendingViews()
    }

    /**
     * The collection runs as a taskManager task under a call-type key, so the disposeAll call in
     * onStop cancels it and onStart starts it again.
     */
    private fun startDataObservation() {
        if (UserSessionScope.isClosed()) return
        taskManager.executeSafely(
            OBSERVE_MAIN_DATA_CALL_TYPE
        ) {
            observeDiffuserMainDataUseCase.run(
                ObserveDiffuserMainDataUseCase.DiffuserMainDataRequestValues()
            ).collectLatest {
                when (it) {
                    is InProgress -> {}

                    is Fail<*> -> {
                        // Errors are logged and shown in a generic dialog, with no change to
                        // counts or queues.
                        Timber.e(
                            this,
                            "Diffuser main data observation error",
                            it.throwable
                        )
                        handleErrorWithOkDialog(
                            title = R.string.global_oh_no,
                            message = R.string.error_something_went_wrong,
                        )
                    }

                    is Value<ObserveDiffuserMainDataUseCase.DiffuserMainDataResponseValues> -> {
                        val responseValues = it.responseValues
                        // The loaded flag doubles as the network state; an unloaded emission only
                        // sets it to false and skips all other processing.
                        val isNetworkConnected = responseValues.loaded
                        this@MainViewModel._isNetworkConnected.update { isNetworkConnected }
                        if (isNetworkConnected) doOnNewDataReceived(responseValues)
                    }
                }
            }
        }
    }

    /**
     * Copies the badge map before changing one entry, so the previous state's map is left
     * untouched.
     */
    private fun updateBadgeState(navItem: BottomNavItem, isBadgeVisible: Boolean) {
        _bottomNavBarUiState.update { prevUiState ->
            prevUiState.copy(badges = prevUiState.badges.toMutableMap().apply {
                this[navItem] = isBadgeVisible
            })
        }
    }

    /**
     * Returns false and changes nothing when the view is already queued. Otherwise the view is
     * inserted at its position value, capped at the queue size. For example, with two views
     * queued, position 0 puts it first and position 5 appends it at index 2.
     */
    fun addPendingView(pendingView: PendingView): Boolean {
        if (pendingViews.any { it == pendingView }) {
            return false
        }
        val priority = minOf(pendingViews.size, pendingView.position)
        pendingViews.add(priority, pendingView)
        return true
    }

    fun changeBottomNavBarVisibility(isVisible: Boolean) {
        _bottomNavBarUiState.update { it.copy(isVisible = isVisible) }
    }

    /**
     * With the default argument, it returns without setting anything while the notification prompt
     * is due; onStart passes false to set the state right away.
     */
    fun checkBrazePushSubscriptionState(waitForNotificationPermission: Boolean = true) {
        try {
            if (
                shouldShowNotificationPermission
                && waitForNotificationPermission
            ) return
            // If notifications are not permitted, the result is UNSUBSCRIBED. If they are
            // permitted, it is OPTED_IN on API 33 and above and SUBSCRIBED below that.
            val type = when {
                !KnownPermissions.isNotificationsPermitted(
                    getApplication<Application>()
                ) -> NotificationSubscriptionType.UNSUBSCRIBED

                Build.VERSION.SDK_INT > 32 -> NotificationSubscriptionType.OPTED_IN

                else -> NotificationSubscriptionType.SUBSCRIBED
            }

            brazeManager.setPushNotificationSubscriptionType(type)
        } catch (e: Exception) {
            // Failures while updating the subscription state are ignored
        }
    }

    fun evaluateExploreBadgeVisibility() {
        val currentContentCards = brazeManager.currentContentCards
        // Any unclicked card shows the badge; an empty card list gives false.
        val isBadgeVisible = currentContentCards.any { !it.isClicked }
        updateBadgeState(BottomNavItem.Explore, isBadgeVisible)
    }

    fun evaluateSettingsBadgeVisibility() {
        val isBadgeVisible = areSettingsBadgeConditionsMet()
        // Writes only when the value differs from the current badge, with a missing entry counted
        // as false.
        if (isBadgeVisible != _bottomNavBarUiState.value.badges.getOrDefault(
                BottomNavItem.Settings,
                false
            )
        ) {
            updateBadgeState(BottomNavItem.Settings, isBadgeVisible)
        }
    }

    fun isTutorialAlreadyShown(): Boolean {
        return preferences.introAlreadyShown
    }

    /**
     * Marks that the notification permission was requested.
     */
    fun notificationPermissionRequested() {
        preferences.notificationPermissionTime = Date().time
    }

    /**
     * Clears the gate. The next detection is posted now only when asked; otherwise it waits for
     * the next check from onStart or a data emission.
     */
    fun onDetectedSmartVialHandled(checkNewDetections: Boolean) {
        this@MainViewModel.isDetectedSmartVialHandled = true
        if (checkNewDetections) checkDetectedNewSmartVials()
    }

    fun onPendingViewHandled(delayMillis: Long = 0L) {
        // The view on offer leaves the queue, so the check offers the next one.
        _pendingView.value?.let { pendingViews.remove(it) }
        isPendingViewHandled = true
        checkPendingViews(delayMillis)
    }

    /**
     * Starts observation first, then may queue the tutorial and post a waiting detection, and
     * finally sets the push subscription without waiting for the prompt.
     */
    fun onStart() {
        startDataObservation()

        showTutorial()

        checkDetectedNewSmartVials()

        checkBrazePushSubscriptionState(waitForNotificationPermission = false)
    }

    fun onStop() {
        // Disposes every task in taskManager; onStart relaunches data observation. The feature-flag
        // observers started in init run in viewModelScope and stay until the view model is cleared.
        this@MainViewModel.taskManager.disposeAll()
    }

    /**
     * Saves the tab for recreation. If the tab showed a badge, the stored settings-badge
     * preference is cleared, and the badge is hidden for every tab but Explore, whose badge
     * follows content cards.
     */
    fun onTabItemSelected(selectedNavItem: BottomNavItem) {
        savedStateHandle[KEY_SELECTED_POSITION] = selectedNavItem
        _selectedTab.update { selectedNavItem }
        if (_bottomNavBarUiState.value.badges.getOrDefault(selectedNavItem, false)) {
            preferences.isSettingsBadgeVisible = false
            if (selectedNavItem != BottomNavItem.Explore) {
                updateBadgeState(selectedNavItem, false)
            }
        }
    }

    fun processMainDeepLinkAction(mainDeepLink: MainDLAction?) {
        // Resets to null first and then sets the action inside a taskManager task, so the flow
        // passes through an empty value before the new action; a null argument only clears it.
        _pendingDeeplink.value = null
        mainDeepLink?.let { dl -> taskManager.launch { _pendingDeeplink.update { dl } } }
    }

    fun setTutorialAlreadyShown() {
        preferences.introAlreadyShown = true
    }

    /**
     * Reads the fragment arguments with the typed getParcelable on API 33 and above and with a
     * cast on older versions. A start tab is chosen only when no tab is saved: the argument's
     * start tab, or else the remote default tab. The deep link is processed every time arguments
     * arrive.
     */
    override fun handleArguments(arguments: Bundle?) {
        val mainFragmentArgs = arguments?.let { bundle ->
            if (Build.VERSION.SDK_INT >= 33) {
                bundle.getParcelable("com.daldevio.android.key.bundle_args", MainFragmentArgs::class.java)
            } else {
                bundle.getParcelable("com.daldevio.android.key.bundle_args") as? MainFragmentArgs
            }
        }
        if (!savedStateHandle.contains(KEY_SELECTED_POSITION)) {
            mainFragmentArgs?.let { args ->
                val startTab = args.startTab
                if (startTab != null) {
                    setInitialPosition(startTab.toBottomNavItem())
                } else {
                    val defaultTabString = FeatureFlags.Remote.getDefaultTabString()
                    val mainTab = MainScreenTab.fromString(defaultTabString)
                    setInitialPosition(mainTab.toBottomNavItem())
                }
            }
        }
        mainFragmentArgs?.let { mainDLactionArg ->
            val mainDLAction = mainDLactionArg.mainDlAction
            processMainDeepLinkAction(
                mainDeepLink = mainDLAction
            )
        }
    }

    /**
     * Works like checkPendingViews, but runs synchronously and removes the item as it posts it; an
     * empty list posts null.
     */
    private fun checkDetectedNewSmartVials() {
        if (isDetectedSmartVialHandled) {
            detectedNewSmartVials.removeFirstOrNull()?.let { newDetectedData ->
                isDetectedSmartVialHandled = false
                _detectedNewFragranceData.update { newDetectedData }
            } ?: run {
                _detectedNewFragranceData.update { null }
            }
        }
    }

    companion object {
        /**
         * Key under which the selected tab is kept in SavedStateHandle, read in init and checked
         * in handleArguments.
         */
        private const val KEY_SELECTED_POSITION = "com.daldevio.android.key.selected_position"
        /**
         * Call-type key for the data observation task in taskManager.
         */
        private const val OBSERVE_MAIN_DATA_CALL_TYPE = "com.daldevio.android.call_type.observe_main_data"
    }
}
