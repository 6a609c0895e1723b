/*
 * Runs the main screen: a ViewPager2 of five tab fragments switched by a bottom navigation bar,
 * under a blurred toolbar and above an offline banner. Page changes and bottom-bar taps keep each
 * other in step, log a screen analytics event and set the toolbar title and banner for the new
 * tab. State comes from three view models: a fragment-scoped MainViewModel returned by
 * provideViewModel, and two activity-scoped ones for connectivity and navigation, and for rating
 * and survey prompts. Their LiveData are observed with viewLifecycleOwner. Actions that need a
 * resumed view are posted back to MainViewModel as NavigationEvents when the view is not resumed,
 * so they arrive again later. Back presses, activity results and menu items are passed to the
 * child fragment of the current tab.
 */
package com.daldevio.android.main.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.daldevio.android.apprating.dialog.AppRatingDialog
import com.daldevio.android.apprating.dialog.RateOnPlayStoreDialog
import com.daldevio.android.main.utility.DeeplinkPayload
import com.daldevio.android.notifications.fragment.NotificationsFragment
import com.daldevio.android.roomslist.dialog.NewFragranceDetectedDialog
import com.daldevio.android.roomslist.dialog.NewFragranceDetectedDialogArgs
import com.daldevio.android.roomslist.fragment.RoomsListFragment
import com.daldevio.android.settings.fragment.SettingsFragment
import com.daldevio.android.shop.fragment.DeliveriesFragment
import com.daldevio.android.shop.fragment.ShopFragment
import com.daldevio.base.R
import com.daldevio.base.analytics.DeliveriesScreenEvent
import com.daldevio.base.analytics.DiffusersScreenEvent
import com.daldevio.base.analytics.MarketPlaceOpened
import com.daldevio.base.analytics.NotificationCenterScreenEvent
import com.daldevio.base.analytics.SettingsScreenEvent
import com.daldevio.base.analytics.ShopScreenEvent
import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.fragment.BaseFragment
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.devicesetup.unknownfragrance.dialogfragment.UnknownFragranceDialogArgs
import com.daldevio.devicesetup.unknownfragrance.dialogfragment.UnknownFragranceDialogFragment
import com.daldevio.devicesetup.unknownfragrance.dialogfragment.UnknownFragranceDialogResult
import com.qualtrics.digital.Qualtrics
import eightbitlab.com.blurview.BlurView
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppRatingViewModel
import com.daldevio.android.R.drawable as DrawableIds
import unnamed.EventObserver
import unnamed.FragmentMainBinding
import unnamed.MainActivityViewModel
import unnamed.MainFragmentListener
import unnamed.MainViewModel
import unnamed.MenuIds
import unnamed.NavigationEvent
import unnamed.NavigationHelper
import unnamed.PermissionHelper
import unnamed.SmartVialData
import com.daldevio.android.R.string as StringIds
import unnamed.ToolbarIndicator

class MainFragment : BaseParentFragment<MainViewModel, MainFragmentListener>(), PermissionHelper.PermissionCallbacks {

    /**
     * Scoped to the hosting activity rather than this fragment, so the same instance outlives this
     * fragment's view; it supplies connectivity, refresh and navigation events.
     */
    private val mainViewModel by viewModel<MainActivityViewModel>(ownerProducer = { requireActivity() })
    /**
     * Also activity-scoped; it supplies the rating, Play Store and survey events observed in
     * observeViewModels.
     */
    private val setupViewModel by viewModel<AppRatingViewModel>(ownerProducer = { requireActivity() })
    /**
     * Assigned in onCreateView; every view access below goes through it, so it must not be read
     * before that.
     */
    private lateinit var binding: FragmentMainBinding
    private lateinit var viewPager: ViewPager2
    /**
     * Holds the pixel offset reported by onPageScrolled, not a page index.
     */
    var scrollPosition: Int = 0
    private lateinit var contentAdapter: TabsAdapter
    /**
     * Only the most recent runnable posted by onPageSelected is kept, because each shop or
     * deliveries selection overwrites it.
     */
    private var pendingRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Fragment-scoped view model; provideViewModel returns it.
     */
    private val screenViewModel by viewModel<MainViewModel>()

    /**
     * Registered in setupViewPager and unregistered in onDestroyView.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            scrollPosition = positionOffsetPixels
        }

        // Maps the page index to its bottom menu id and logs that tab's screen event, so
        // code-driven page changes also keep the bottom bar in step. An index outside 0..4 yields
        // id 0, but the adapter only ever reports five pages.
        override fun onPageSelected(position: Int) {
            val navId = when (position) {
                TAB_ROOMS -> {
                    provideViewModel().logScreenEvent(DiffusersScreenEvent())
                    MenuIds.tab_rooms
                }
                TAB_SHOP -> {
                    provideViewModel().logScreenEvent(ShopScreenEvent())
                    MenuIds.tab_shop
                }
                TAB_DELIVERIES -> {
                    provideViewModel().logScreenEvent(DeliveriesScreenEvent())
                    MenuIds.tab_deliveries
                }
                TAB_NOTIFICATIONS -> {
                    provideViewModel().logScreenEvent(NotificationCenterScreenEvent())
                    MenuIds.tab_notifications
                }
                TAB_SETTINGS -> {
                    provideViewModel().logScreenEvent(SettingsScreenEvent())
                    MenuIds.tab_settings
                }
                else -> 0
            }
            binding.bottomNavigation.selectedItemId = navId

            // An empty callback stays posted while the shop or deliveries tab is shown
            if (position == TAB_SHOP || position == TAB_DELIVERIES) {
                pendingRunnable = Runnable { }
                // The runnable stays queued for SCROLL_LOCK_DELAY, 5000 ms, unless another tab is
                // selected first.
                handler.postDelayed(pendingRunnable!!, SCROLL_LOCK_DELAY)
                if (position == TAB_SHOP) {
                    // The shop tab logs this marketplace event as well as its screen event;
                    // deliveries logs only the screen event.
                    provideViewModel().analyticsRepository.logEvent(MarketPlaceOpened())
                }
            } else {
                // Any other tab removes the last posted runnable; when none was posted yet,
                // nothing happens.
                pendingRunnable?.let { handler.removeCallbacks(it) }
            }
        }
    }

    /**
     * Added to the view's lifecycle in onViewCreated, so these callbacks follow the view, not the
     * fragment. A late-added observer is brought up to the current state, so onCreate still runs.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver{
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            // The unknown fragrance dialog is shown on parentFragmentManager with this request
            // key, which is why its result reaches this listener. Registering again for the same
            // key on a new view replaces the earlier listener.
            setFragmentResultListener(RK_UNKNOWN_FRAGRANCE) { _, bundle ->
                @Suppress("DEPRECATION")
                val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(
                        "com.daldevio.android.result.unknown_fragrance_dialog",
                        UnknownFragranceDialogResult::class.java
                    )
                } else {
                    bundle.getParcelable<Parcelable>("com.daldevio.android.result.unknown_fragrance_dialog")
                        as? UnknownFragranceDialogResult
                }
                // Only a ScanFragrance result acts; other results and a null presenter do nothing.
                if (result is UnknownFragranceDialogResult.ScanFragrance) {
                    presenter?.selectUnknownFragrance(result.deviceId, result.bayType)
                }
            }
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            // Each resume posts showPendingViews on the main thread after
            // PENDING_VIEWS_DELAY_IN_MILLIS, 2000 ms.
            Handler(Looper.getMainLooper())
                .postDelayed(
                    { provideViewModel().showPendingViews() },
                    PENDING_VIEWS_DELAY_IN_MILLIS
                )
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            // Runs in this order on every start: onDiffuserTypesEnabled only when any of the three
            // diffuser types is enabled by remote flag, then startObserving, then loadData.
            provideViewModel().apply {
                if (FeatureFlags.Remote.getDiffuserTypesList.isEnabled(DiffuserType.PLUS) ||
                    FeatureFlags.Remote.getDiffuserTypesList.isEnabled(DiffuserType.MINI) ||
                    FeatureFlags.Remote.getDiffuserTypesList.isEnabled(DiffuserType.WALL_V4)
                ) {
                    onDiffuserTypesEnabled()
                }
                startObserving()
                loadData()
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            // Pairs with startObserving in onStart.
            provideViewModel().stopObserving()
        }
    }

    /**
     * Whether the lifecycle of the Fragment's view, rather than of the Fragment, is at least resumed.
     */
    private val isViewResumed: Boolean
        get() = view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * setupViewPager must run before observeViewModels, because the observers read viewPager,
     * which setupViewPager assigns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        setupViewPager()
        observeViewModels()
        // Called after the observers are registered, so rating and survey events emitted
        // afterwards are observed.
        setupViewModel.onMainScreenCreated()
    }

    private fun observeViewModels() {
        // Going online always hides the banner. Going offline shows it only on the rooms tab with
        // a known, non-zero diffuser count; a null count, meaning not loaded yet, leaves it
        // hidden.
        mainViewModel.isConnected().observe(viewLifecycleOwner) { isConnected ->
            if (isConnected) {
                setOfflineBannerVisible(false)
            } else {
                val diffusersCount = provideViewModel().diffusersCount().value
                if (viewPager.currentItem == TAB_ROOMS && diffusersCount != null && diffusersCount != 0) {
                    setOfflineBannerVisible(true)
                }
            }
        }

        // Turned into a local event so refreshContent can defer it until the view is resumed.
        mainViewModel.refreshEvent().observe(viewLifecycleOwner, EventObserver {
            provideViewModel().postNavigationEvent(NavigationEvent.Refresh)
        })
        // Activity-level navigation is carried out on the parent fragment manager by
        // NavigationHelper.
        mainViewModel.navigationEvent().observe(viewLifecycleOwner, EventObserver {
            NavigationHelper.navigateTo(parentFragmentManager, it)
        })

        // Routed through postNavigationEvent rather than shown at once, so showAppRatingDialog can
        // wait for a resumed view.
        setupViewModel.showRatingEvent().observe(viewLifecycleOwner, EventObserver {
            provideViewModel().postNavigationEvent(NavigationEvent.ShowRating)
        })

        setupViewModel.showRateOnPlayStoreEvent().observe(viewLifecycleOwner, EventObserver {
            showRateOnPlayStoreDialog()
        })
        setupViewModel.showSurveyEvent().observe(viewLifecycleOwner, EventObserver {
            evaluateSurveyTargeting()
        })

        // Acts only while the rooms tab is current. A null room count counts as 0. The banner
        // appears only when connectivity is known to be false, e.g. 3 diffusers while offline
        // shows it, while 0 diffusers never does.
        provideViewModel().diffusersCount().observe(viewLifecycleOwner) { diffusersCount ->
            if (viewPager.currentItem == TAB_ROOMS) {
                val roomsCount = provideViewModel().roomsCount().value ?: 0
                updateTitleForDiffusers(diffusersCount, roomsCount)
                val isNetworkConnected = mainViewModel.isConnected().value
                if (diffusersCount != 0 && isNetworkConnected != null && !isNetworkConnected) {
                    setOfflineBannerVisible(true)
                }
            }
        }
        provideViewModel().navigationEvents().observe(viewLifecycleOwner, EventObserver {
            handleNavigationEvent(it)
        })
        // Animates to the requested page, which then goes through onPageSelected.
        provideViewModel().selectTabEvent().observe(viewLifecycleOwner, EventObserver { page ->
            viewPager.setCurrentItem(page, true)
        })

        // Menu items may depend on the notifications state, so the options menu is rebuilt after
        // the tab changes.
        provideViewModel().notificationsEnabled().observe(viewLifecycleOwner) {
            updateNotificationsTab(it)
            requireActivity().invalidateOptionsMenu()
        }

        provideViewModel().newFragranceEvent().observe(viewLifecycleOwner, EventObserver {
            // The unknown fragrance dialog needs both the remote flag and product code "UKN". With
            // the flag off, a "UKN" code still opens the new fragrance dialog.
            if (FeatureFlags.Remote.isUnknownFragranceFlowEnabled && it.productCode == "UKN") {
                showUnknownFragranceDialog(it)
            } else {
                showNewFragranceDialog(it)
            }
        })
    }

    override fun provideViewModel(): MainViewModel = screenViewModel

    /**
     * Sets the toolbar from the current counts, where null means 0, builds the adapter and pager,
     * then blurs the toolbar and the bottom bar. The pager is driven only by code and the bottom
     * bar, because swiping is disabled.
     */
    fun setupViewPager() {
        val diffusersCount = provideViewModel().diffusersCount().value ?: 0
        val roomsCount = provideViewModel().roomsCount().value ?: 0
        updateTitleForDiffusers(diffusersCount, roomsCount)

        contentAdapter = TabsAdapter(
            myFragmentManager = childFragmentManager,
            lifecycle = lifecycle,
            deeplinkPayload = arguments?.getParcelable("key_deeplink_subsection")
        )
        viewPager = binding.viewPager
        viewPager.adapter = contentAdapter
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // TABS_COUNT - 1 = 4 off-screen pages, so once created all five tab fragments stay alive
        // beside the current one.
        viewPager.offscreenPageLimit = TABS_COUNT - 1
        binding.bottomNavigation.setOnItemSelectedListener { onBottomNavigationItemSelected(it) }
        viewPager.isUserInputEnabled = false

        applyBlurEffect(binding.customToolbar.customToolbarBlurView)
        binding.customToolbar.customToolbarBlurView.b(true)
        // applyBlurEffect makes the bottom bar white each time it runs, so the transparent
        // background must be set after this second call, not before.
        applyBlurEffect(binding.navigationBlurView)
        binding.bottomNavigation.background = ColorDrawable(Color.TRANSPARENT)
        binding.navigationBlurView.b(true)
        // Jumps without animation to the stored start page, or to TAB_ROOMS when there are no
        // arguments.
        viewPager.setCurrentItem(arguments?.getInt(KEY_START_POSITION) ?: TAB_ROOMS, false)
    }

    /**
     * Always returns true, so the tapped item shows as selected; an unknown id changes nothing
     * else. In the rooms branch roomsCount holds the diffuser count and drawersCount the room
     * count, in the order updateTitleForDiffusers expects. The banner needs connectivity to be
     * explicitly false; null skips it.
     */
    private fun onBottomNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MenuIds.tab_rooms -> {
                val roomsCount = provideViewModel().diffusersCount().value ?: 0
                val drawersCount = provideViewModel().roomsCount().value ?: 0
                updateTitleForDiffusers(roomsCount, drawersCount)
                val isNetworkConnected = mainViewModel.isConnected().value
                if (isNetworkConnected == false && roomsCount > 0) {
                    setOfflineBannerVisible(true)
                }
                viewPager.currentItem = TAB_ROOMS
            }

            MenuIds.tab_shop -> {
                // The shop tab hides the toolbar and, with an empty title, clears it; the other
                // non-rooms tabs show a titled toolbar.
                updateToolbar(false)
                binding.bannerOffline.apply { visibility = View.GONE }
                viewPager.currentItem = TAB_SHOP
            }

            MenuIds.tab_deliveries -> {
                val title = getString(StringIds.title_deliveries)
                setToolbarTitle(title)
                binding.bannerOffline.apply { visibility = View.GONE }
                viewPager.currentItem = TAB_DELIVERIES
            }

            MenuIds.tab_notifications -> {
                val title = getString(StringIds.title_notifications)
                setToolbarTitle(title)
                binding.bannerOffline.apply { visibility = View.GONE }
                viewPager.currentItem = TAB_NOTIFICATIONS
            }

            MenuIds.tab_settings -> {
                val title = getString(StringIds.title_settings)
                setToolbarTitle(title)
                binding.bannerOffline.apply { visibility = View.GONE }
                viewPager.currentItem = TAB_SETTINGS
            }
        }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Every later access to views goes through this binding.
        binding = FragmentMainBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        // Done before super so the pager no longer calls back into a view being destroyed.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroyView()
    }

    /**
     * Each handler either acts now or, when the view is not resumed, posts the same event again to
     * the view model.
     */
    private fun handleNavigationEvent(event: NavigationEvent){
        when (event) {
            is NavigationEvent.Refresh -> refreshContent()
            is NavigationEvent.ErrorState -> handleErrorState(event.message)
            is NavigationEvent.RequestNotificationPermission -> requestNotificationPermission()
            is NavigationEvent.ShowRating -> showAppRatingDialog()
        }
    }

    private fun showAppRatingDialog() {
        // The shown flag is set before the resume check, so it is already true while the dialog
        // waits for a resumed view.
        setupViewModel.setRatingDialogShown(true)
        if (isViewResumed) {
            AppRatingDialog.newInstance().show(childFragmentManager, AppRatingDialog::class.java.simpleName)
        } else {
            provideViewModel().postNavigationEvent(NavigationEvent.ShowRating)
        }
    }

    private fun evaluateSurveyTargeting(){
        // Targeting is evaluated asynchronously; the callback shows the survey only when targeting
        // passes.
        Qualtrics.instance().evaluateTargetingLogic { targetingResult ->
            if (targetingResult.passed()){
                // The survey is shown only when the targeting logic passes and the fragment is
                // still attached.
                val context = context ?: return@evaluateTargetingLogic
                Qualtrics.instance().display(context)
            }
        }
    }

    /**
     * Closes any dialog already using this tag, then shows the new one, so this path never stacks
     * two of them. Null fragrance code or name become empty strings.
     */
    private fun showNewFragranceDialog(voiceCommandData: SmartVialData) {
        val tag = NewFragranceDetectedDialog::class.java.simpleName
        (parentFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismiss()
        val args = NewFragranceDetectedDialogArgs(
            deviceId = voiceCommandData.device.value,
            fragranceCode = voiceCommandData.fragranceCode.orEmpty(),
            fragranceName = voiceCommandData.fragranceName.orEmpty(),
        )
        NewFragranceDetectedDialog.newInstance(args).show(parentFragmentManager, tag)
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions do
        // nothing here. Nothing is requested when the view model says no request is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (provideViewModel().shouldRequestNotificationPermission()) {
                if (isViewResumed) {
                    PermissionHelper.requestPermission(
                        this,
                        PermissionType.NOTIFICATION,
                        PERMISSION_REQUEST,
                        title = getString(R.string.permission_notification_title),
                        message = getString(R.string.permission_notification_message),
                        icon = DrawableIds.ic_notifications,
                    ) {
                        // Runs showPendingViews once the permission flow calls this lambda back.
                        provideViewModel().showPendingViews()
                    }
                    // Recorded after the request is started, and only when the view was resumed.
                    provideViewModel().onNotificationPermissionRequested()
                } else {
                    provideViewModel().postNavigationEvent(NavigationEvent.RequestNotificationPermission)
                }
            }
        }
    }

    private fun showRateOnPlayStoreDialog(){
        // Shown at once on the child fragment manager, without the resume check the other dialogs
        // use.
        RateOnPlayStoreDialog.newInstance()
            .show(childFragmentManager, RateOnPlayStoreDialog::class.java.simpleName)
    }

    /**
     * Only the first error is shown while the view model's flag is set. Later errors go straight
     * to showPendingViews, and the shown error gets a callback that does the same.
     */
    private fun handleErrorState(message: String) {
        if (isViewResumed) {
            if (!provideViewModel().isErrorShown()) {
                provideViewModel().setErrorShown(true)
                presenter?.showError(message) {
                    provideViewModel().showPendingViews()
                }
            } else {
                provideViewModel().showPendingViews()
            }
        } else {
            provideViewModel().postNavigationEvent(NavigationEvent.ErrorState(message))
        }
    }

    private fun refreshContent(){
        if (isViewResumed){
            // A null presenter makes the refresh a no-op.
            presenter?.refresh(true)
        } else {
            provideViewModel().postNavigationEvent(NavigationEvent.Refresh)
        }
    }

    /**
     * The request key in the args routes the dialog's result to the listener registered in
     * lifecycleObserver.onCreate.
     */
    private fun showUnknownFragranceDialog(voiceCommandData: SmartVialData) {
        val tag = UnknownFragranceDialogFragment::class.java.simpleName
        (parentFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismiss()
        val args = UnknownFragranceDialogArgs(
            requestKey = RK_UNKNOWN_FRAGRANCE,
            deviceId = voiceCommandData.deviceId,
            bayType = voiceCommandData.bayType,
        )
        UnknownFragranceDialogFragment.newInstance(args).show(parentFragmentManager, tag)
    }

    /**
     * Only the current tab's fragment is asked, and the notifications tab is not forwarded. E.g.
     * if the settings fragment returns false, the pager goes to rooms and true is returned. On
     * rooms, false passes back to the caller.
     */
    override fun onBackPressed(): Boolean {
        var handled = false
        contentAdapter.getFragmentManager().fragments.forEach { fragment ->
            if (fragment != null) {
                if (fragment is BaseFragment) {
                    if (fragment is RoomsListFragment && viewPager.currentItem == TAB_ROOMS) {
                        handled = fragment.onBackPressed()
                    }
                    if (fragment is ShopFragment && viewPager.currentItem == TAB_SHOP) {
                        handled = fragment.onBackPressed()
                    }
                    if (fragment is DeliveriesFragment && viewPager.currentItem == TAB_DELIVERIES) {
                        handled = fragment.onBackPressed()
                    }
                    if (fragment is SettingsFragment && viewPager.currentItem == TAB_SETTINGS) {
                        handled = fragment.onBackPressed()
                    }
                }
            }
        }
        // Unhandled back on the shop, deliveries or settings tab returns to the rooms tab
        if (!handled && (viewPager.currentItem == TAB_SHOP ||
                    viewPager.currentItem == TAB_DELIVERIES ||
                    viewPager.currentItem == TAB_SETTINGS)
        ) {
            viewPager.currentItem = TAB_ROOMS
            return true
        }
        return handled
    }

    /**
     * Forwards the result only to the fragment of the current tab, for the rooms, shop, deliveries
     * and settings tabs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        contentAdapter.getFragmentManager().fragments.forEach { fragment ->
            if (fragment != null) {
                if (fragment is BaseFragment) {
                    if (fragment is RoomsListFragment && viewPager.currentItem == TAB_ROOMS) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                    if (fragment is ShopFragment && viewPager.currentItem == TAB_SHOP) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                    if (fragment is DeliveriesFragment && viewPager.currentItem == TAB_DELIVERIES) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                    if (fragment is SettingsFragment && viewPager.currentItem == TAB_SETTINGS) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        }
    }

    /**
     * Returns false when the notifications tab is current or no matching fragment is found.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false
        contentAdapter.getFragmentManager().fragments.forEach { fragment ->
            if (fragment != null) {
                if (fragment is BaseFragment) {
                    if (fragment is RoomsListFragment && viewPager.currentItem == TAB_ROOMS) {
                        result = fragment.onOptionsItemSelected(item)
                    }
                    if (fragment is ShopFragment && viewPager.currentItem == TAB_SHOP) {
                        result = fragment.onOptionsItemSelected(item)
                    }
                    if (fragment is DeliveriesFragment && viewPager.currentItem == TAB_DELIVERIES) {
                        result = fragment.onOptionsItemSelected(item)
                    }
                    if (fragment is SettingsFragment && viewPager.currentItem == TAB_SETTINGS) {
                        result = fragment.onOptionsItemSelected(item)
                    }
                }
            }
        }
        return result
    }

    override fun onPermissionsGranted(requestCode: Int, results: List<String>) {
    }

    override fun onPermissionsResult(requestCode: Int, results: Map<String, Boolean>, firstTimeDenied: Boolean) {
    }

    fun showNotificationsBadge() {
        binding.bottomNavigation.getOrCreateBadge(MenuIds.tab_notifications).O(true)
    }

    /**
     * Animates only when the state would change. E.g. visible=true while GONE fades alpha 0→1 and
     * ends VISIBLE, and visible=false while VISIBLE fades 1→0 and ends GONE. Requesting the
     * current state skips animation; INVISIBLE animates either way.
     */
    fun setOfflineBannerVisible(visible: Boolean) {
        binding.bannerOffline.apply {
            clearAnimation()
            if ((visibility != View.VISIBLE || !visible) && (visibility != View.GONE || visible)) {
                animate()
                    .alpha(if (visible) 1f else 0f)
                    .withStartAction {
                        // The start action makes the banner visible at its start alpha so the fade
                        // is seen in both directions.
                        visibility = View.VISIBLE
                        alpha = if (visible) 0f else 1f
                    }
                    .withEndAction {
                        this.visibility = if (visible) View.VISIBLE else View.GONE
                        alpha = if (visible) 1f else 0f
                    }
            }
        }
    }

    /**
     * When notifications are available the tab is shown with a badge; otherwise only the tab is
     * hidden.
     */
    fun updateNotificationsTab(isNotificationsAvailable: Boolean) {
        if (isNotificationsAvailable) {
            showNotificationsTab()
            showNotificationsBadge()
        } else {
            hideNotificationsTab()
        }
    }

    fun showNotificationsTab() {
        binding.bottomNavigation.menu.findItem(MenuIds.tab_notifications).isVisible = true
    }

    fun hideNotificationsTab() {
        binding.bottomNavigation.menu.findItem(MenuIds.tab_notifications).isVisible = false
    }

    /**
     * Blurs what contentLayout draws behind blurView at radius 8, using the window's decor
     * background, possibly null, as the frame clear drawable. The white bottom bar background set
     * here is overridden afterwards by setupViewPager.
     */
    fun applyBlurEffect(blurView: BlurView) {
        val root = requireBaseActivity().window.decorView
        val rootBackground: Drawable? = root.background
        blurView.setupWith(binding.contentLayout)
            .setBlurRadius(8f)
            .setFrameClearDrawable(rootBackground)
            .a(false)
        binding.bottomNavigation.background = ColorDrawable(Color.WHITE)
    }

    /**
     * The activity toolbar is set up with the given title even when hidden; the default title is
     * empty.
     */
    fun updateToolbar(isVisible: Boolean, title: String = "") {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.apply {
            customToolbar.customToolbarBlurView.b(isVisible)
            customToolbar.customToolbarBlurView.visibility = visibility
            customToolbar.toolbar.visibility = visibility
        }
        requireBaseActivity().setupToolbar(
            indicator = ToolbarIndicator.INDICATOR_NONE,
            toolbar = binding.customToolbar.toolbar,
            title = title,
        )
    }

    fun setToolbarTitle(title: String) = updateToolbar(isVisible = true, title = title)

    /**
     * The toolbar shows when either count is positive, e.g. 0 diffusers and 2 rooms still shows
     * the diffusers title.
     */
    fun updateTitleForDiffusers(diffusersCount: Int, roomsCount: Int) {
        val title = getString(StringIds.title_diffusers)
        updateToolbar(isVisible = diffusersCount > 0 || roomsCount > 0, title = title)
    }

    /**
     * FragmentStateAdapter creates each tab lazily by position; the manager is kept so back,
     * result and menu handling can scan its fragments.
     */
    inner class TabsAdapter(
        private val myFragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        private val deeplinkPayload: DeeplinkPayload?,
    ) : FragmentStateAdapter(
        myFragmentManager,
        lifecycle
    ) {
        fun getFragmentManager(): FragmentManager = myFragmentManager

        override fun getItemCount(): Int = TABS_COUNT
        /**
         * Positions must match the TAB_ constants; the throw cannot be reached while getItemCount
         * returns TABS_COUNT.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                TAB_ROOMS -> RoomsListFragment.newInstance(deeplinkPayload)
                TAB_SHOP -> ShopFragment.newInstance()
                TAB_DELIVERIES -> DeliveriesFragment.newInstance()
                TAB_NOTIFICATIONS -> NotificationsFragment.newInstance()
                TAB_SETTINGS -> SettingsFragment.newInstance(deeplinkPayload)
                else -> throw UnsupportedOperationException("Not specified page")
            }
        }
    }

    /**
     * TAB_ indices must stay 0..TABS_COUNT-1 and agree with createFragment, onPageSelected and the
     * bottom menu ids.
     */
    companion object {
        private const val PENDING_VIEWS_DELAY_IN_MILLIS = 2000L
        private const val SCROLL_LOCK_DELAY = 5000L
        const val KEY_START_POSITION = "key_start_position"

        const val TAB_ROOMS = 0
        const val TAB_SHOP = 1
        const val TAB_DELIVERIES = 2
        const val TAB_NOTIFICATIONS = 3
        const val TAB_SETTINGS = 4
        const val TABS_COUNT = 5

        /**
         * Request code passed to PermissionHelper for the notification permission.
         */
        private const val PERMISSION_REQUEST = 102
        /**
         * Shared by the unknown fragrance dialog args and the result listener; the two must match.
         */
        private const val RK_UNKNOWN_FRAGRANCE = "com.daldevio.request_key.unknown_fragrance"

        /**
         * startPosition defaults to 0, TAB_ROOMS. The payload is stored only when non-null, so
         * setupViewPager then reads null.
         */
        fun newInstance(startPosition: Int = 0, deeplinkPayload: DeeplinkPayload? = null): MainFragment {
            return MainFragment().apply {
                arguments = bundleOf(
                    KEY_START_POSITION to startPosition,
                ).apply {
                    if (deeplinkPayload != null) {
                        putParcelable("key_deeplink_subsection", deeplinkPayload)
                    }
                }
            }
        }
    }
}
