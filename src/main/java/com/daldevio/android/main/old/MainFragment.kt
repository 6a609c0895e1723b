/*
 * Hosts the main screen: a ViewPager2 of tab pages driven by a bottom navigation bar, with a
 * blurred toolbar and bottom bar, an offline banner, and dialogs raised from view-model events.
 * onViewCreated inflates the bottom menu, wires the pager and its ContentAdapter, then subscribes
 * to CoreViewModel, MainViewModel and the fragment's own view model, whose events pick pages,
 * queue pending views and report detected smart vials. Tab positions come from companion getters
 * that shift with the Discover remote feature flag, so every page comparison reads them at call
 * time. Back presses, menu items and activity results go to the child page currently shown, and an
 * unknown-fragrance dialog reports back through a fragment result key.
 */
package com.daldevio.android.main.old

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.daldevio.android.apprating.AppRatingDialog
import com.daldevio.android.apprating.FeedbackConfirmationDialogFragment
import com.daldevio.android.apprating.RateOnPlayStoreDialog
import com.daldevio.android.core.CoreViewModel
import com.daldevio.android.diffuserlist.old.RoomsListFragment
import com.daldevio.android.discover.DiscoverFragment
import com.daldevio.android.marketplace.old.DeliveriesFragment
import com.daldevio.android.marketplace.old.ShopFragment
import com.daldevio.android.notifications.old.NotificationsFragment
import com.daldevio.android.settings.main.old.SettingsFragment
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DeliveriesScreenEvent
import com.daldevio.base.analytics.DiffuserListScreenEvent
import com.daldevio.base.analytics.DiffusersScreenEvent
import com.daldevio.base.analytics.DiscoverScreen
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.MarketPlaceOpened
import com.daldevio.base.analytics.NotificationCenterScreenEvent
import com.daldevio.base.analytics.SettingsScreenEvent
import com.daldevio.base.analytics.ShopScreenEvent
import com.daldevio.base.analytics.UnknownFragrance
import com.daldevio.base.analytics.UnknownFragranceScanScreen
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.dialog.smartvialdetection.NewFragranceDetectedDialogFragment
import com.daldevio.baseui.fragment.BaseFragment
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.devicesetup.unknownfragrance.dialogfragment.UnknownFragranceDialogFragment
import com.daldevio.devicesetup.unknownfragrance.dialogfragment.UnknownFragranceResult
import eightbitlab.com.blurview.BlurView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.DiffuserModel
import unnamed.DiffuserModelMapper
import unnamed.EventObserver
import unnamed.FragmentViewModel
import unnamed.HomeRoute
import unnamed.MainArgs
import unnamed.MainFragmentBinding
import unnamed.MainViewModel
import unnamed.NewFragranceDialogArgs
import unnamed.ParentNavigator
import unnamed.PendingView
import unnamed.PermissionRequester
import unnamed.RoomsListArgs
import unnamed.SettingsArgs
import unnamed.SmartVialData
import unnamed.ToolbarIndicator
import unnamed.UnknownFragranceArgs

/**
 * Implements PermissionResultListener so it can pass itself to
 * PermissionRequester.requestPermission when asking for the notification permission.
 */
@Suppress("TooManyFunctions")
class MainFragment :
    BaseParentFragment<FragmentViewModel, ParentNavigator>(),
    PermissionRequester.PermissionResultListener {
    /**
     * Scoped to the host activity, so banner state and rating or feedback events are shared beyond
     * this fragment's view.
     */
    private val coreViewModel: CoreViewModel by activityViewModel()

    private val mainViewModel: MainViewModel by activityViewModel()

    private lateinit var binding: MainFragmentBinding

    override val viewModel: FragmentViewModel by viewModel()

    private var currentPage: Int = 0
    /**
     * Bound to the main looper, so runnables posted from the page callback run on the UI thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var scrollLockRunnable: Runnable? = null
    private lateinit var contentAdapter: ContentAdapter
    /**
     * Set in setupContent and not cleared when the view is destroyed, so a non-null value on a
     * later setupContent call marks the view as recreated.
     */
    private var viewPager: ViewPager2? = null
    /**
     * Throws UninitializedPropertyAccessException when read before setupContent has run, which is
     * why observeViewModels is called after setupContent.
     */
    private val pager: ViewPager2 get() = viewPager ?: throw UninitializedPropertyAccessException("viewPager")
    /**
     * Held as one instance so onDestroyView can unregister the same callback that setupContent
     * registered.
     */
    private val pageChangeListener = PageChangeListener(this)
    /**
     * Added to each new view lifecycle in onViewCreated.
     */
    private val lifecycleObserver = FragmentLifecycleObserver()

    /**
     * Keeps the bottom bar, analytics and the handler runnable in step with the page the pager
     * lands on, whether the change came from a tap, a page request or restored state.
     */
    @Suppress("ReturnCount")
    private class PageChangeListener(
        private val fragment: MainFragment
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            fragment.currentPage = positionOffsetPixels
        }

        // With the Discover flag off, discoverTab is -1, so its branch never matches; selecting
        // position 2 then matches deliveriesTab, and with the flag on the same position 2 matches
        // roomsTab.
        override fun onPageSelected(position: Int) {
            if (position == roomsTab) {
                // Only the rooms page gets the transparent, blurred bottom bar; shop, discover and
                // deliveries switch to solid white, while notifications and settings keep whatever
                // state the previous page left.
                fragment.setBottomBarActive(true)
                fragment.viewModel.logScreenEvent(DiffusersScreenEvent())
                // Selecting the item here keeps the bottom bar in step when the page changed
                // without a tap on the bar.
                fragment.binding.bottomNavigation.setSelectedItemId(R.id.tab_rooms)
            } else if (position == TAB_SHOP) {
                fragment.setBottomBarActive(false)
                fragment.viewModel.logScreenEvent(ShopScreenEvent())
                fragment.viewModel.logEvent(MarketPlaceOpened())
                fragment.binding.bottomNavigation.setSelectedItemId(R.id.tab_shop)
            } else if (position == discoverTab) {
                fragment.setBottomBarActive(false)
                fragment.viewModel.logScreenEvent(DiscoverScreen())
                fragment.binding.bottomNavigation.setSelectedItemId(R.id.tab_discover)
            } else if (position == deliveriesTab) {
                fragment.setBottomBarActive(false)
                fragment.viewModel.logScreenEvent(DeliveriesScreenEvent())
                fragment.binding.bottomNavigation.setSelectedItemId(R.id.tab_deliveries)
            } else if (position == notificationsTab) {
                fragment.viewModel.logScreenEvent(NotificationCenterScreenEvent())
                fragment.binding.bottomNavigation.setSelectedItemId(R.id.tab_notifications)
            } else if (position == settingsTab) {
                fragment.viewModel.logScreenEvent(SettingsScreenEvent())
                fragment.binding.bottomNavigation.setSelectedItemId(R.id.tab_settings)
            }

            // For any page other than Shop or Deliveries, the runnable stored by an earlier
            // selection is removed from the handler; the field still keeps its reference.
            if (position != TAB_SHOP && position != deliveriesTab) {
                fragment.scrollLockRunnable?.let {
                    fragment.mainHandler.removeCallbacks(it)
                }
                return
            }
            // On Shop or Deliveries a new runnable replaces the stored one and is posted to run
            // SCROLL_LOCK_DELAY (5000 ms) later.
            val runnable = Runnable { }
            fragment.scrollLockRunnable = runnable
            fragment.mainHandler.postDelayed(runnable, SCROLL_LOCK_DELAY)
        }
    }

    /**
     * Tied to the view lifecycle; an observer added late still receives the lifecycle events it
     * missed, so onCreate runs for every new view and registers the result listener again.
     */
    private inner class FragmentLifecycleObserver : DefaultLifecycleObserver {
        private val resultListener = UnknownFragranceResultListener(this@MainFragment)

        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            // The ktx extension registers on parentFragmentManager, the same manager
            // showUnknownFragranceDialog shows the dialog on, under the same request key.
            setFragmentResultListener(RK_UNKNOWN_FRAGRANCE) { key, bundle ->
                resultListener.onResult(key, bundle)
            }
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            viewModel.setScreenActive(true)
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            // Each resume asks the view model to wait 2000 ms before its app rating check.
            viewModel.delayAppRatingCheck(PENDING_VIEWS_DELAY_IN_MILLIS)
        }

        override fun onStop(owner: LifecycleOwner) {
            // Marks the screen inactive before the superclass handles stop, the reverse of the
            // order used in onStart.
            viewModel.setScreenInactive()
            super.onStop(owner)
        }
    }

    /**
     * Turns the unknown-fragrance dialog's result bundle into view-model calls and navigation.
     */
    private class UnknownFragranceResultListener(
        private val fragment: MainFragment
    ) {
        fun onResult(requestKey: String, bundle: Bundle) {
            // API 33 added the typed getParcelable overload; older releases use the untyped call
            // plus a safe cast, so a missing or foreign value becomes null.
            val result =
                if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(
                        "com.daldevio.android.result.unknown_fragrance_dialog",
                        UnknownFragranceResult::class.java
                    )
                } else {
                    bundle.getParcelable<Parcelable>(
                        "com.daldevio.android.result.unknown_fragrance_dialog"
                    ) as? UnknownFragranceResult
                }

            // A Scanned result clears the smart vial dismissed flag and opens the fragrance result
            // for its code and name; Closed sets the flag; null or any other result does nothing.
            when (result) {
                is UnknownFragranceResult.Scanned -> {
                    fragment.viewModel.logEvent(UnknownFragrance.ScanFragranceCodeTapped())
                    fragment.viewModel.setSmartVialDismissed(false)
                    // navigator is nullable, so navigation is skipped when none is attached.
                    fragment.navigator?.showFragranceResult(result.code, result.name)
                }

                is UnknownFragranceResult.Closed -> {
                    fragment.viewModel.setSmartVialDismissed(true)
                    fragment.viewModel.logEvent(UnknownFragrance.CloseTapped())
                }

                else -> Unit
            }
        }
    }

    /**
     * Checks view first because viewLifecycleOwner throws when the fragment has no view. Callers
     * use this to decide whether a dialog can be shown now or must wait.
     */
    private fun isViewResumed(): Boolean =
        view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * Routes queued pending views to their handlers; those handlers hand the view back to
     * requestPendingView when this view is not resumed.
     */
    private fun handlePendingView(pendingView: PendingView) {
        when (pendingView) {
            PendingView.APP_RATING -> showAppRatingDialog()
            PendingView.NOTIFICATION_PERMISSION -> requestNotificationPermission()
            PendingView.TUTORIAL -> showTutorial()
            else -> Unit
        }
    }

    /**
     * All LiveData subscriptions are bound to viewLifecycleOwner, so they end with the current
     * view and are made again for the next one.
     */
    private fun observeViewModels() {
        // The offline banner fades out while bannerVisible is true; when it is false it fades in
        // only on the rooms page with a device count that is neither null nor zero.
        coreViewModel.bannerVisible.observe(viewLifecycleOwner) {
            if (it) {
                animateBanner(false)
            } else if (pager.currentItem == roomsTab) {
                val deviceCount = viewModel.deviceCount.value
                if (deviceCount != null && deviceCount != 0) {
                    animateBanner(true)
                }
            }
        }
        // Rating requests are queued as a pending view rather than shown directly, so the view
        // model decides when the dialog appears.
        mainViewModel.appRatingEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                viewModel.requestPendingView(PendingView.APP_RATING)
            }
        )
        mainViewModel.rateOnPlayStoreEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                showRateOnPlayStoreDialog()
            }
        )
        mainViewModel.feedbackEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                showFeedbackDialog()
            }
        )
        // Device count only affects toolbar and banner while the rooms page is current. Example:
        // count 3 with bannerVisible false shows the toolbar titled with the diffusers string and
        // fades the banner in; count 0 hides the toolbar and leaves the banner alone.
        viewModel.deviceCount.observe(viewLifecycleOwner) {
            if (pager.currentItem == roomsTab) {
                setDeviceCountTitle(it)
                val bannerVisible = coreViewModel.bannerVisible.value
                if (it != 0 && bannerVisible != null && bannerVisible == false) {
                    animateBanner(true)
                }
            }
        }
        // Requested pages are posted to the pager, so the switch runs after the current
        // main-thread message, with smooth scrolling.
        viewModel.pageRequests.observe(
            viewLifecycleOwner,
            EventObserver<Int> { pageIndex ->
                pager.post {
                    pager.setCurrentItem(pageIndex, true)
                }
            }
        )
        viewModel.pendingViews.observe(
            viewLifecycleOwner,
            EventObserver<PendingView> { pendingView ->
                handlePendingView(pendingView)
            }
        )
        viewModel.newSmartVials.observe(
            viewLifecycleOwner,
            EventObserver<SmartVialData> { smartVial ->
                onSmartVialDetected(smartVial)
            }
        )
        // repeatOnLifecycle cancels both collectors when the fragment drops below STARTED and
        // relaunches them on the next start; collectLatest drops handling of a stale value when a
        // newer one arrives.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.menuState.collectLatest { state ->
                        updateNotificationsMenu(state.notificationsEnabled)
                        // The options menu is rebuilt after each notifications menu change.
                        requireActivity().invalidateOptionsMenu()
                    }
                }
                launch {
                    viewModel.discoverMenuFlow.collectLatest { enabled ->
                        setDiscoverMenuVisible(enabled)
                    }
                }
            }
        }
    }

    /**
     * Builds the pager and bottom-bar behaviour for a fresh view. The route from the arguments is
     * read once per view and handed to ContentAdapter, which applies it only when it creates the
     * rooms or settings page.
     */
    private fun setupContent() {
        setDeviceCountTitle(viewModel.deviceCount.value ?: 0)

        // Arguments are null when the fragment was created without newInstance; then no route is
        // used.
        val args = arguments
        val route =
            if (args != null) {
                val mainArgs =
                    if (Build.VERSION.SDK_INT >= 33) {
                        args.getParcelable("com.daldevio.android.key.bundle_args", MainArgs::class.java)
                    } else {
                        args.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? MainArgs
                    }
                mainArgs?.tabRoute()
            } else {
                null
            }
        contentAdapter = ContentAdapter(childFragmentManager, lifecycle, route)
        // Captured before viewPager is overwritten: false only for the first view of this
        // instance, so the initial jump to the rooms tab happens once and a recreated view keeps
        // its restored page.
        val isInitialized = viewPager != null
        viewPager = binding.viewPager
        pager.adapter = contentAdapter
        // Registered on each new ViewPager instance; onDestroyView unregisters it.
        pager.registerOnPageChangeCallback(pageChangeListener)
        // Keeps up to five pages on each side alive, so with five or six tabs no created page is
        // dropped when switching.
        pager.offscreenPageLimit = 5
        if (!isInitialized) {
            pager.post { scrollToRoomsTab() }
        }
        // Tapping an item switches the pager and returns true so the tapped item stays selected.
        // Every page but rooms hides the offline banner at once instead of animating it.
        binding.bottomNavigation.setOnItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.tab_discover -> {
                    updateToolbar(false)
                    binding.bannerOffline.visibility = View.GONE
                    pager.setCurrentItem(discoverTab)
                }

                // The rooms tab restores the device-count toolbar and fades the banner in when
                // bannerVisible is false and the count is above 0; a null count is read as 0.
                R.id.tab_rooms -> {
                    val count = viewModel.deviceCount.value ?: 0
                    setDeviceCountTitle(count)
                    if (coreViewModel.bannerVisible.value == false) {
                        if (count > 0) {
                            animateBanner(true)
                        }
                    }
                    pager.setCurrentItem(roomsTab)
                }

                R.id.tab_shop -> {
                    updateToolbar(false)
                    binding.bannerOffline.visibility = View.GONE
                    pager.setCurrentItem(TAB_SHOP)
                }

                R.id.tab_deliveries -> {
                    setToolbarTitle(getString(R.string.title_deliveries))
                    binding.bannerOffline.visibility = View.GONE
                    pager.setCurrentItem(deliveriesTab)
                }

                R.id.tab_notifications -> {
                    setToolbarTitle(getString(R.string.title_notifications))
                    binding.bannerOffline.visibility = View.GONE
                    pager.setCurrentItem(notificationsTab)
                }

                R.id.tab_settings -> {
                    setToolbarTitle(getString(R.string.title_settings))
                    binding.bannerOffline.visibility = View.GONE
                    pager.setCurrentItem(settingsTab)
                }
            }
            true
        }
        // Swiping is disabled; pages change only through the bottom bar, page requests or code.
        pager.isUserInputEnabled = false

        // The toolbar blur is set up and enabled here; later tab changes toggle it through
        // updateToolbar.
        setupBlur(binding.customToolbar.customToolbarBlurView)
        binding.customToolbar.customToolbarBlurView.setBlurEnabled(true)

        // setupBlur paints the bottom bar white, so setBottomBarActive(true) must come after it to
        // leave the first rooms page with a transparent, blurred bar.
        setupBlur(binding.navigationBlurView)
        setBottomBarActive(true)
    }

    /**
     * Asks for notification permission only while resumed, otherwise queues it as a pending view.
     * The completion lambda schedules another 2000 ms rating check, while
     * markNotificationPermissionRequested runs right after the request call rather than in that
     * lambda.
     */
    private fun requestNotificationPermission() {
        if (isViewResumed()) {
            PermissionRequester.requestPermission(
                this,
                PermissionType.NOTIFICATION,
                PERMISSION_REQUEST,
                getString(R.string.permission_notification_title),
                getString(R.string.permission_notification_message),
                R.drawable.ic_notifications
            ) {
                viewModel.delayAppRatingCheck(PENDING_VIEWS_DELAY_IN_MILLIS)
            }
            viewModel.markNotificationPermissionRequested()
        } else {
            viewModel.requestPendingView(PendingView.NOTIFICATION_PERMISSION)
        }
    }

    /**
     * binding is assigned here and used by every later view method; the layout is inflated without
     * a parent.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = MainFragmentBinding
        .inflate(inflater)
        .also {
            binding = it
        }.root

    /**
     * Order matters: the menu must exist before setupContent's listener, and setupContent must set
     * viewPager before observeViewModels, whose observers read pager.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupBottomNavigationMenu()
        viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        setupContent()
        observeViewModels()
        // Initial data is requested on the shared MainViewModel each time a view is created.
        mainViewModel.loadInitialData()
    }

    /**
     * The menu resource follows the same Discover flag as the tab positions, so bottom items and
     * pages line up.
     */
    private fun setupBottomNavigationMenu() {
        val menuResId = if (FeatureFlags.Remote.isDiscoverFeatureEnabled()) {
            R.menu.menu_bottom_navigation_discover_enabled
        } else {
            R.menu.menu_bottom_navigation
        }
        binding.bottomNavigation.inflateMenu(menuResId)
    }

    /**
     * Shows or hides the toolbar and its blur together, and always pushes the toolbar and title to
     * the host activity, with an empty title by default.
     */
    private fun updateToolbar(
        isVisible: Boolean,
        title: String = ""
    ) {
        val visibility =
            if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.customToolbar.customToolbarBlurView.setBlurEnabled(isVisible)
        binding.customToolbar.customToolbarBlurView.visibility = visibility
        binding.customToolbar.toolbar.visibility = visibility
        hostActivity?.setToolbar(
            ToolbarIndicator.INDICATOR_NONE,
            binding.customToolbar.toolbar,
            title
        )
    }

    private fun setToolbarTitle(title: String) {
        updateToolbar(isVisible = true, title = title)
    }

    /**
     * Example: 0 devices hides the toolbar; 2 devices shows it titled with the diffusers string.
     */
    private fun setDeviceCountTitle(deviceCount: Int) {
        val title = getString(R.string.title_diffusers)
        updateToolbar(isVisible = deviceCount > 0, title = title)
    }

    /**
     * Marks rating shown on MainViewModel before the resumed check, so the flag is set even when
     * the dialog is deferred.
     */
    private fun showAppRatingDialog() {
        mainViewModel.setAppRatingShown(true)
        if (isViewResumed()) {
            AppRatingDialog.newInstance().show(childFragmentManager, AppRatingDialog::class.java.simpleName)
        } else {
            viewModel.requestPendingView(PendingView.APP_RATING)
        }
    }

    private fun showFeedbackDialog() {
        FeedbackConfirmationDialogFragment.newInstance().show(childFragmentManager, FeedbackConfirmationDialogFragment::class.java.simpleName)
    }

    private fun showRateOnPlayStoreDialog() {
        RateOnPlayStoreDialog.newInstance().show(childFragmentManager, RateOnPlayStoreDialog::class.java.simpleName)
    }

    /**
     * Returns at once when the tutorial has been shown; otherwise marks it shown and navigates
     * only while resumed, or queues it.
     */
    private fun showTutorial() {
        if (viewModel.hasShownTutorial()) {
            return
        }
        if (isViewResumed()) {
            viewModel.markTutorialShown()
            navigator?.showTutorial(true)
        } else {
            viewModel.requestPendingView(PendingView.TUTORIAL)
        }
    }

    /**
     * Blurs the contentContainer behind the given view with radius 8, clearing frames with the
     * window background, and turns automatic blur updates off. Also resets the bottom bar
     * background to white.
     */
    private fun setupBlur(blurView: BlurView) {
        val decorView = hostActivity?.window?.decorView
        val windowBackground = decorView?.background

        blurView
            .setupWith(binding.contentContainer)
            .setBlurRadius(8f)
            .setFrameClearDrawable(windowBackground)
            .setBlurAutoUpdate(false)
        binding.bottomNavigation.background = ColorDrawable(Color.WHITE)
    }

    /**
     * Only the child page that matches the current pager position is asked; notifications has no
     * branch, so on that page back is never handled here.
     */
    override fun onBackPressed(): Boolean {
        var isHandled = false
        contentAdapter.getFragmentManager().fragments.forEach { fragment ->
            if (fragment !is BaseFragment) {
                return@forEach
            }

            if (fragment is RoomsListFragment && pager.currentItem == roomsTab) {
                isHandled = fragment.onBackPressed()
            } else if (fragment is ShopFragment && pager.currentItem == TAB_SHOP) {
                isHandled = fragment.onBackPressed()
            } else if (fragment is DiscoverFragment && pager.currentItem == discoverTab) {
                isHandled = fragment.onBackPressed()
            } else if (fragment is DeliveriesFragment && pager.currentItem == deliveriesTab) {
                isHandled = fragment.onBackPressed()
            } else if (fragment is SettingsFragment && pager.currentItem == settingsTab) {
                isHandled = fragment.onBackPressed()
            }
        }
        // When the Discover page consumed back, this reports the event as handled to the caller.
        if (isHandled && pager.currentItem == discoverTab) {
            return true
        }
        // Shop falls back to rooms only when its page did not consume back, whereas deliveries,
        // settings and an unhandled discover always go to rooms and report handled. Example: on
        // deliveries with a child that returns true, the pager still moves to rooms.
        if ((!isHandled && pager.currentItem == TAB_SHOP) ||
            pager.currentItem == deliveriesTab ||
            pager.currentItem == settingsTab ||
            pager.currentItem == discoverTab
        ) {
            pager.setCurrentItem(roomsTab)
            return true
        }
        // On rooms the child's answer is returned as it is.
        return isHandled
    }

    /**
     * Forwards activity results to the current page only when it is rooms, shop, deliveries or
     * settings.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        contentAdapter.getFragmentManager().fragments.forEach { fragment ->
            if (fragment !is BaseFragment) {
                return@forEach
            }

            if (fragment is RoomsListFragment && pager.currentItem == roomsTab) {
                fragment.onActivityResult(requestCode, resultCode, data)
            } else if (fragment is ShopFragment && pager.currentItem == TAB_SHOP) {
                fragment.onActivityResult(requestCode, resultCode, data)
            } else if (fragment is DeliveriesFragment &&
                pager.currentItem == deliveriesTab
            ) {
                fragment.onActivityResult(requestCode, resultCode, data)
            } else if (fragment is SettingsFragment && pager.currentItem == settingsTab) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Unregisters before super while pager still refers to this view's ViewPager.
     */
    override fun onDestroyView() {
        pager.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroyView()
    }

    override fun onPermissionsResult(
        requestCode: Int,
        results: Map<String, Int>,
        allPermissionsHandled: Boolean
    ) {
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        results: List<String>
    ) {
    }

    /**
     * Same current-page dispatch as onBackPressed, over rooms, shop, deliveries and settings; any
     * other page reports not handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var isHandled = false
        contentAdapter.getFragmentManager().fragments.forEach { fragment ->
            if (fragment !is BaseFragment) {
                return@forEach
            }

            if (fragment is RoomsListFragment && pager.currentItem == roomsTab) {
                isHandled = fragment.onOptionsItemSelected(item)
            } else if (fragment is ShopFragment && pager.currentItem == TAB_SHOP) {
                isHandled = fragment.onOptionsItemSelected(item)
            } else if (fragment is DeliveriesFragment &&
                pager.currentItem == deliveriesTab
            ) {
                isHandled = fragment.onOptionsItemSelected(item)
            } else if (fragment is SettingsFragment && pager.currentItem == settingsTab) {
                isHandled = fragment.onOptionsItemSelected(item)
            }
        }
        return isHandled
    }

    /**
     * Saves a position only for the settings page; other pages store nothing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val pager = viewPager ?: return
        if (pager.currentItem == settingsTab) {
            outState.putInt(SAVED_STATE_NAV_BAR_POSITION, settingsTab)
        }
    }

    /**
     * getInt returns 0 for a missing key, and 0 never equals settingsTab (4 or 5), so only a saved
     * settings page is restored, by a posted smooth scroll.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        val pos = savedInstanceState?.getInt(SAVED_STATE_NAV_BAR_POSITION)
        val pager = viewPager ?: return
        if (pos != null && pos == settingsTab) {
            pager.post { scrollToSettingsTab() }
        }
    }

    private fun scrollToSettingsTab() = pager.setCurrentItem(settingsTab, true)

    private fun scrollToRoomsTab() = pager.setCurrentItem(roomsTab, true)

    /**
     * Creates the tab pages on demand in childFragmentManager. getFragmentManager exposes that
     * manager so back, menu and result dispatch can walk the pages it holds.
     */
    private inner class ContentAdapter(
        private val myFragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        private val route: HomeRoute?
    ) : FragmentStateAdapter(myFragmentManager, lifecycle) {
        fun getFragmentManager(): FragmentManager = myFragmentManager

        // Read on each call, so the page count follows the flag's current value.
        override fun getItemCount(): Int = tabCount

        // Only a DiffuserRoute reaches the rooms page and only a SettingsRoute reaches settings;
        // any other route is ignored. A position outside the current tab range throws.
        override fun createFragment(position: Int): Fragment {
            val roomsRoute = route as? HomeRoute.DiffuserRoute
            val settingsRoute = route as? HomeRoute.SettingsRoute
            return when (position) {
                roomsTab -> {
                    RoomsListFragment.newInstance(RoomsListArgs(roomsRoute))
                }

                TAB_SHOP -> {
                    ShopFragment.newInstance()
                }

                discoverTab -> {
                    DiscoverFragment.newInstance()
                }

                deliveriesTab -> {
                    DeliveriesFragment.newInstance()
                }

                notificationsTab -> {
                    NotificationsFragment.newInstance()
                }

                settingsTab -> {
                    SettingsFragment.newInstance(
                        SettingsArgs(settingsRoute)
                    )
                }

                else -> throw UnsupportedOperationException("Not specified page $position")
            }
        }
    }

    /**
     * Returns early when the banner is already VISIBLE for a show or GONE for a hide, so repeated
     * calls do nothing; an INVISIBLE banner still animates. The start action makes it visible at
     * the opposite alpha and the end action fixes the final state, so a hide ends as GONE.
     */
    private fun animateBanner(isVisible: Boolean) {
        val banner = binding.bannerOffline
        banner.clearAnimation()

        if ((banner.visibility == View.VISIBLE && isVisible) || (banner.visibility == View.GONE && !isVisible)) {
            return
        }

        banner.animate()
            .alpha(if (isVisible) 1f else 0f)
            .withStartAction {
                banner.visibility = View.VISIBLE
                banner.alpha = if (isVisible) 0f else 1f
            }
            .withEndAction {
                banner.visibility = if (isVisible) View.VISIBLE else View.GONE
                banner.alpha = if (isVisible) 1f else 0f
            }
    }

    /**
     * Toggles the Discover item and rebuilds the options menu.
     */
    private fun setDiscoverMenuVisible(show: Boolean) {
        binding.bottomNavigation.menu.findItem(R.id.tab_discover).isVisible = show
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Showing the notifications item also shows its badge; hiding leaves the badge as it is.
     */
    private fun updateNotificationsMenu(show: Boolean) {
        if (show) {
            showNotificationsMenuItem()
            showNotificationBadge()
        } else {
            hideNotificationsMenuItem()
        }
    }

    private fun hideNotificationsMenuItem() {
        binding.bottomNavigation.menu.findItem(R.id.tab_notifications).isVisible = false
    }

    private fun showNotificationsMenuItem() {
        binding.bottomNavigation.menu.findItem(R.id.tab_notifications).isVisible = true
    }

    /**
     * getOrCreateBadge reuses an existing badge for the item or adds one.
     */
    private fun showNotificationBadge() {
        val badgeDrawable = binding.bottomNavigation.getOrCreateBadge(R.id.tab_notifications)
        badgeDrawable.isVisible = true
    }

    /**
     * Active means a transparent bar over the blur; inactive means solid white with the blur off.
     */
    private fun setBottomBarActive(active: Boolean) {
        if (active) {
            binding.bottomNavigation.background = ColorDrawable(Color.TRANSPARENT)
            binding.navigationBlurView.setBlurEnabled(true)
        } else {
            binding.bottomNavigation.background = ColorDrawable(Color.WHITE)
            binding.navigationBlurView.setBlurEnabled(false)
        }
    }

    /**
     * Logs a FragranceAdded analytics event for the second bay, passing empty strings for a null
     * fragrance code or name and a default diffuser model when none is given, then picks the
     * dialog: the code "UKN" opens the unknown-fragrance dialog, and any other code, null
     * included, the new-fragrance dialog.
     */
    private fun onSmartVialDetected(smartVialData: SmartVialData) {
        // @formatter:off
        viewModel.logEvent(
            FragranceAdded(
                DiffuserListScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST),
                smartVialData.diffuserCode,
                DiffuserBayType.SECOND_BAY.toAnalyticsEvent(),
                smartVialData.fragranceCode ?: "",
                smartVialData.fragranceName ?: "",
                FragranceInsertionMethod.SMART_VIAL,
                EventType.APP,
                AnalyticsAppFlow.DIFFUSER_LIST,
                DiffuserModelMapper.toAnalyticsModel(smartVialData.diffuserModel ?: DiffuserModel.PURA_4)
            )
        )

        // @formatter:on
        if (smartVialData.fragranceCode == "UKN") {
            showUnknownFragranceDialog(smartVialData)
        } else {
            showNewFragranceDialog(smartVialData)
        }
    }

    /**
     * Dismisses any open dialog with the same tag on parentFragmentManager so the new detection
     * replaces it, shows the dialog with the diffuser id value and names (empty when null), and
     * clears the dismissed flag.
     */
    private fun showNewFragranceDialog(smartVialData: SmartVialData) {
        val tag = NewFragranceDetectedDialogFragment::class.java.simpleName
        val dialog = parentFragmentManager.findFragmentByTag(tag) as? DialogFragment
        dialog?.dismiss()

        val args =
            NewFragranceDialogArgs(
                smartVialData.diffuserId.value,
                smartVialData.displayName ?: "",
                smartVialData.fragranceName ?: ""
            )
        NewFragranceDetectedDialogFragment.newInstance(args).show(parentFragmentManager, tag)
        viewModel.setSmartVialDismissed(false)
    }

    /**
     * Replaces an open dialog the same way and passes RK_UNKNOWN_FRAGRANCE so its result reaches
     * the listener registered in FragmentLifecycleObserver; the dismissed flag is left for that
     * result to set.
     */
    private fun showUnknownFragranceDialog(smartVialData: SmartVialData) {
        val tag = UnknownFragranceDialogFragment::class.java.simpleName
        val dialog = parentFragmentManager.findFragmentByTag(tag) as? DialogFragment
        dialog?.dismiss()

        val args =
            UnknownFragranceArgs(
                smartVialData.diffuserId,
                RK_UNKNOWN_FRAGRANCE,
                smartVialData.diffuserCode,
                smartVialData.smartVialCode
            )
        viewModel.logScreenEvent(UnknownFragranceScanScreen())
        UnknownFragranceDialogFragment.newInstance(args).show(parentFragmentManager, tag)
    }

    companion object {
        /**
         * Shop sits at position 1 in both layouts, so it is a plain constant.
         */
        const val TAB_SHOP = 1
        private const val SCROLL_LOCK_DELAY = 5000L
        private const val PENDING_VIEWS_DELAY_IN_MILLIS = 2000L
        private const val PERMISSION_REQUEST = 102
        private const val SAVED_STATE_NAV_BAR_POSITION = "com.daldevio.android.key.nav_bar_position"
        private const val RK_UNKNOWN_FRAGRANCE = "com.daldevio.request_key.unknown_fragrance"

        /**
         * With Discover on, pages are discover 0, shop 1, rooms 2, deliveries 3, notifications 4,
         * settings 5, six tabs; with it off, rooms 0, shop 1, deliveries 2, notifications 3,
         * settings 4, five tabs, and discoverTab is -1, a position no page has.
         */
        val tabCount: Int get() = if (FeatureFlags.Remote.isDiscoverFeatureEnabled()) 6 else 5
        val deliveriesTab: Int get() = if (FeatureFlags.Remote.isDiscoverFeatureEnabled()) 3 else 2
        val discoverTab: Int get() = if (FeatureFlags.Remote.isDiscoverFeatureEnabled()) 0 else -1
        val notificationsTab: Int get() = if (FeatureFlags.Remote.isDiscoverFeatureEnabled()) 4 else 3
        val roomsTab: Int get() = if (FeatureFlags.Remote.isDiscoverFeatureEnabled()) 2 else 0
        val settingsTab: Int get() = if (FeatureFlags.Remote.isDiscoverFeatureEnabled()) 5 else 4

        /**
         * The bundle key matches the one setupContent reads MainArgs from.
         */
        fun newInstance(args: MainArgs): MainFragment = MainFragment().apply {
            arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
        }
    }
}
