/*
 * Shows the diffuser list inside a parent fragment and turns every tap on it into navigation, an
 * analytics event or a dialog. Live device items from RoomsViewModel fill DevicesAdapter, which
 * has a touch helper attached. The adapter reports row taps back here through DeviceListListener.
 * RoomsViewModel and SchedulerViewModel are scoped to the parent fragment and ControlViewModel to
 * the activity. onCreate registers listeners for dialog results, onCreateView inflates the
 * binding, onViewCreated wires the list, buttons, refresh and observers, and onStart and onStop
 * start and stop device updates.
 */
package com.daldevio.android.diffuserlist.old

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.clearFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper

import com.daldevio.base.R
import com.daldevio.base.analytics.AddDiffuserTapped
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffusersScreenEvent
import com.daldevio.base.analytics.ScheduleButtonClicked
import com.daldevio.base.analytics.ScheduleButtonPlace
import com.daldevio.base.analytics.SetUpDiffuserTapped
import com.daldevio.base.analytics.SetupVideoOpened
import com.daldevio.base.analytics.ShopDiffusersTapped
import com.daldevio.base.analytics.StatusBannerAction
import com.daldevio.base.analytics.StatusBannerClicked
import com.daldevio.base.analytics.WatchSetupVideoTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.dialog.CustomDialog
import com.daldevio.baseui.fragment.BaseChildFragment
import com.daldevio.devicecontrol.wearingtimeinfo.WearingTimeInfoBottomSheetDialog
import com.daldevio.devicesetup.lightsettings.LightSettingsBottomSheetDialog

import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.AlwaysOnController
import unnamed.AnchoredPopup
import unnamed.AwayModeController
import unnamed.BaseColors
import unnamed.Colors
import unnamed.ControlViewModel
import unnamed.CustomDialogArgs
import unnamed.CustomTypefaceSpan
import unnamed.DeviceEntity
import unnamed.DeviceItemViewModel
import unnamed.DeviceListListener
import unnamed.DeviceUpdateState
import unnamed.DialogResult
import com.daldevio.android.R.string as DialogStrings
import com.daldevio.android.R.id as DiffuserListIds
import com.daldevio.android.R.dimen as Dimens
import unnamed.EventObserver
import unnamed.Fonts
import unnamed.FragmentRoomsListBinding
import unnamed.Menus
import unnamed.NavigationAnimation
import unnamed.PendingDeepLink
import unnamed.PlaceholderIds
import unnamed.PopupArrowRule
import unnamed.RoomsListArgs
import unnamed.RoomsListNavigator
import unnamed.RoomsViewModel
import unnamed.RunningController
import unnamed.ScheduleController
import unnamed.SchedulerViewModel
import unnamed.StringTemplates
import com.daldevio.android.R.string as Strings
import com.daldevio.android.R.dimen as TextDimens
import unnamed.TimerController
import unnamed.WearingTimeInfoArgs
import unnamed.WebSocketConnectionStatus

/**
 * Passed as the listener when DevicesAdapter is built, so each row interaction lands in one of the
 * override methods further down.
 */
class RoomsListFragment :
    BaseChildFragment<RoomsViewModel, RoomsListNavigator>(),
    DeviceListListener {
    /**
     * Assigned only in onCreateView. Every setup method and observer that reads it must run after
     * that, or the lateinit access throws.
     */
    private lateinit var binding: FragmentRoomsListBinding
    /**
     * Assigned in setupDevicesList before its observer can submit items, so the observer never
     * sees it uninitialized.
     */
    private lateinit var devicesAdapter: DevicesAdapter

    /**
     * Scoped to parentBaseFragment, so the !! requires this fragment to be nested under a parent
     * base fragment when the property is first read. Otherwise it throws a NullPointerException.
     */
    override val viewModel: RoomsViewModel by viewModel(ownerProducer = { parentBaseFragment!! })

    /**
     * Activity-scoped, so the tutorial URL it exposes is shared with any other screen of the same
     * activity that uses this view model.
     */
    private val controlViewModel: ControlViewModel by activityViewModel()

    /**
     * Same parent scope as viewModel; used here only to switch the parent's selected tab from the
     * shop button.
     */
    val schedulerViewModel: SchedulerViewModel by viewModel(ownerProducer = { parentBaseFragment!! })

    /**
     * One instance is reused as the screen argument of every StatusBannerClicked event this
     * fragment logs.
     */
    private val screenEvent = DiffusersScreenEvent()

    /**
     * Devices are loaded first and updates started after; onStop stops them, so updates only run
     * while the fragment is visible.
     */
    override fun onStart() {
        super.onStart()
        viewModel.loadDevices()
        viewModel.startUpdates()
    }

    override fun onStop() {
        // Updates are stopped before super.onStop, the reverse of the order used in onStart.
        viewModel.stopUpdates()
        super.onStop()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(Menus.menu_devices, menu)
    }

    /**
     * The add-device item shows when there is at least one counted device or at least one pending
     * device. With zero of both it is hidden, and adding goes through the placeholder start-now
     * button instead.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(DiffuserListIds.menu_fragment_rooms_add_device)
            ?.let { menuItem ->
                menuItem.isVisible = viewModel.deviceCounter().count() != 0 || viewModel.pendingDevices().size != 0
            }
    }

    /**
     * Only the add-device item is handled here and reports true; every other id falls through to
     * the base implementation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            DiffuserListIds.menu_fragment_rooms_add_device -> {
                onAddDeviceClicked()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Builds the adapter, binds it to the live device list and attaches it to the recycler; it
     * must run after onCreateView has set binding.
     */
    fun setupDevicesList() {
        // The adapter callback calls t1(0) on the recycler and then invalidates the options menu.
        // This makes onPrepareOptionsMenu recompute the add-device visibility.
        devicesAdapter = DevicesAdapter(this) {
            binding.devicesRecycler.t1(0)
            baseActivity?.invalidateOptionsMenu()
        }
        // The !! calls throw if a null list is emitted or if the first item's entity is empty. An
        // empty list skips the clearing step and is submitted directly.
        viewModel.deviceItems().observe(viewLifecycleOwner, Observer {
            // Clear the adapter first when the leading device is not configured yet
            if (it!!.isNotEmpty() && !it.first().entity().get()!!.isConfigured()) {
                devicesAdapter.submitList(null)
            }
            devicesAdapter.submitList(it)
        })
        binding.devicesRecycler.let {
            // The touch helper is attached before the adapter is set; both use the same adapter
            // instance through DevicesTouchCallback.
            val touchCallback = DevicesTouchCallback(devicesAdapter)
            val touchController = ItemTouchHelper(touchCallback)
            touchController.attachToRecyclerView(it)
            it.setAdapter(devicesAdapter)
            // Software layer type turns off hardware-accelerated drawing for the whole recycler.
            it.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    fun setupRefresh() {
        binding.swipeRefresh.setOnRefreshListener { onPullToRefresh() }

        // The spinner uses a single colour resource for every refresh.
        binding.swipeRefresh.setColorSchemeResources(
            Colors.global_text_primary_new
        )
    }

    /**
     * Each lookup uses findViewById with a safe call, so a view that is absent from the inflated
     * layout just gets no listener or padding.
     */
    fun setupButtons() {
        binding.root.run {
            findViewById<Button>(DiffuserListIds.btn_start_now)?.setOnClickListener { onStartNowClicked(it) }
            findViewById<ConstraintLayout>(DiffuserListIds.btn_shop)?.setOnClickListener { onShopClicked(it) }

            findViewById<LinearLayout>(PlaceholderIds.placeholder_offline_layout)?.let {
                // The offline placeholder's bottom padding becomes the bottom bar height,
                // truncated from float pixels to an int. The other three paddings are kept.
                val paddingBottom = resources.getDimension(Dimens.bottom_bar_height).toInt()
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, paddingBottom)
            }
        }
    }

    /**
     * Resumes the enter transition that onViewCreated postponed on the parent fragment.
     */
    private fun startPostponedEnter() {
        parentBaseFragment?.startPostponedEnterTransition()
    }

    private fun onPullToRefresh() {
        // The spinner is hidden at once, without waiting for refresh to finish, so the pull
        // gesture gives no progress feedback beyond the tap itself.
        binding.swipeRefresh.isRefreshing = false
        viewModel.refresh()
    }

    /**
     * Reached only from showTutorialButton after URLUtil.isValidUrl accepted the URL, which is why
     * the !! on tutorialUrl holds. Two analytics events are logged before the navigator opens the
     * video.
     */
    private fun onWatchTutorialClicked(
        tutorialUrl: String?,
        view: View
    ) {
        viewModel.logEvent(SetupVideoOpened())
        viewModel.logEvent(
            WatchSetupVideoTapped(screen = viewModel.analyticsScreen(), appFlow = AnalyticsAppFlow.DIFFUSER_LIST)
        )

        (navigator as? RoomsListNavigator)?.openSetupVideo(tutorialUrl!!)
    }

    /**
     * The view argument is unused; the start-now button follows the same path as a set-up tap.
     */
    private fun onStartNowClicked(view: View) {
        onSetUpDiffuserClicked()
    }

    private fun onShopClicked(view: View) {
        viewModel.logEvent(
            ShopDiffusersTapped(screen = viewModel.analyticsScreen(), appFlow = AnalyticsAppFlow.DIFFUSER_LIST)
        )
        // Switches the parent's tab to index 1 through the shared SchedulerViewModel instead of
        // navigating from here.
        schedulerViewModel.selectTab(1)
    }

    /**
     * Analytics is logged only when at least one of the three remote diffuser-type flags is on.
     * The add-device screen opens in every case.
     */
    fun onAddDeviceClicked() {
        if (FeatureFlags.Remote.getDiffuserTypesList.isEnabled(DiffuserType.PLUS) ||
            FeatureFlags.Remote.getDiffuserTypesList.isEnabled(DiffuserType.MINI) ||
            FeatureFlags.Remote.getDiffuserTypesList.isEnabled(DiffuserType.WALL_V4)) {
            viewModel.logEvent(
                AddDiffuserTapped(screen = viewModel.analyticsScreen(), appFlow = AnalyticsAppFlow.DIFFUSER_LIST)
            )
        }
        (navigator as? RoomsListNavigator)?.openAddDevice()
    }

    /**
     * Same flag check and navigation as onAddDeviceClicked, but it logs SetUpDiffuserTapped; the
     * start-now button reaches it.
     */
    fun onSetUpDiffuserClicked() {
        if (FeatureFlags.Remote.getDiffuserTypesList.isEnabled(DiffuserType.PLUS) ||
            FeatureFlags.Remote.getDiffuserTypesList.isEnabled(DiffuserType.MINI) ||
            FeatureFlags.Remote.getDiffuserTypesList.isEnabled(DiffuserType.WALL_V4)) {
            viewModel.logEvent(
                SetUpDiffuserTapped(screen = viewModel.analyticsScreen(), appFlow = AnalyticsAppFlow.DIFFUSER_LIST)
            )
        }
        (navigator as? RoomsListNavigator)?.openAddDevice()
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed
     * and added again on the next onViewCreated.
     */
    private fun observeViewModel() {
        viewModel.scheduleActiveDevice().observe(viewLifecycleOwner, EventObserver { showDeviceViewModel ->
            confirmScheduleTurnOff(showDeviceViewModel)
        })

        controlViewModel.tutorialUrl().observe(viewLifecycleOwner, Observer {
            showTutorialButton(it)
        })

        viewModel.webSocketConnectionStatus().observe(viewLifecycleOwner, Observer {
            updateConnectionBanner(it)
        })

        // Handling runs inside consume. Scan proceeds only when canScan allows it and then passes
        // through onScanClicked's online check, while AddDevice follows the same path as the menu
        // item.
        viewModel.pendingDeepLink().observe(viewLifecycleOwner, EventObserver {
            it?.consume { _ ->
                when (it) {
                    is PendingDeepLink.Scan -> {
                        if (viewModel.canScan()) {
                            onScanClicked()
                        }
                    }

                    is PendingDeepLink.AddDevice -> onAddDeviceClicked()
                }
            }
        })

        // Any menu update from the view model just forces onPrepareOptionsMenu to run again.
        viewModel.menuUpdates().observe(viewLifecycleOwner, Observer {
            baseActivity?.invalidateOptionsMenu()
        })
    }

    /**
     * The result listener is registered before the dialog is shown. On CONFIRM the device is
     * toggled with true, unlike onPowerClicked which passes false. Any other result, or a missing
     * one, only clears the stored result.
     */
    private fun confirmScheduleTurnOff(showDevice: DeviceItemViewModel) {
        setFragmentResultListener(RK_SCHEDULE_ACTIVE) { requestId, result ->
            clearFragmentResult(requestId)
            // From Android 13 the typed getParcelable is used. Older versions use the deprecated
            // untyped call with an as? cast, which yields null for a value of another type, so no
            // toggle follows.
            val sheetResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.getParcelable("com.daldevio.android.data.result", DialogResult::class.java)
            } else {
                @Suppress("DEPRECATION")
                result.getParcelable<Parcelable>("com.daldevio.android.data.result") as? DialogResult
            }
            if (sheetResult === DialogResult.CONFIRM) {
                viewModel.toggleDevice(showDevice, true)
            }
        }

        // Arguments are title, message, confirm label, cancel label and request key. The key must
        // be RK_SCHEDULE_ACTIVE for the result to reach the listener registered above.
        val dialogArgs = CustomDialogArgs(
            getString(DialogStrings.dialog_schedule_active_title),
            getString(DialogStrings.dialog_schedule_active_message_turn_off),
            getString(DialogStrings.dialog_schedule_active_button_primary_turn_off),
            getString(R.string.global_cancel),
            RK_SCHEDULE_ACTIVE
        )
        CustomDialog
            .newInstance(dialogArgs)
            .show(parentFragmentManager, CustomDialog::class.java.simpleName)
    }

    /**
     * Clickability is reset first so that, of all the states, only TIMED_OUT leaves the banner
     * tappable.
     */
    private fun updateConnectionBanner(webSocketConnectionStatus: WebSocketConnectionStatus?) {
        binding.connectionBanner.isClickable = false
        when (webSocketConnectionStatus) {
            WebSocketConnectionStatus.TIMED_OUT -> {
                binding.connectionBanner.visibility = View.VISIBLE
                binding.connectionProgress.visibility = View.GONE
                binding.connectionStatusText.visibility = View.VISIBLE
                binding.connectionStatusText.setText(Strings.fragment_main_banner_web_socket_timed_out)
                binding.connectionBanner.isClickable = true
                binding.connectionBanner.setOnClickListener { onReconnectClicked(it) }
            }

            WebSocketConnectionStatus.RECONNECTING -> {
                binding.connectionBanner.visibility = View.VISIBLE
                binding.connectionProgress.visibility = View.VISIBLE
                binding.connectionStatusText.visibility = View.VISIBLE
                binding.connectionStatusText.setText(Strings.fragment_main_banner_web_socket_reconnecting)
            }

            // These states hide the banner and progress but leave the status text visibility as it
            // was. INVISIBLE keeps the banner's layout space.
            WebSocketConnectionStatus.CONNECTED, WebSocketConnectionStatus.CONNECTING -> {
                binding.connectionBanner.visibility = View.INVISIBLE
                binding.connectionProgress.visibility = View.INVISIBLE
            }

            else -> {
                binding.connectionBanner.visibility = View.INVISIBLE
                binding.connectionProgress.visibility = View.INVISIBLE
                binding.connectionStatusText.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Reconnecting is a full view-model refresh, the same call a pull-to-refresh makes.
     */
    private fun onReconnectClicked(view: View) {
        viewModel.refresh()
    }

    /**
     * A valid URL shows the button with a click listener. A null or invalid URL hides it with GONE
     * and removes the listener, so a stale URL is never opened.
     */
    private fun showTutorialButton(tutorialUrl: String?) {
        val tutorialBtn: Button? = binding.root.findViewById<Button>(DiffuserListIds.btn_watch_tutorial)
        if (URLUtil.isValidUrl(tutorialUrl)) {
            tutorialBtn?.let {
                tutorialBtn.visibility = View.VISIBLE
                tutorialBtn.setOnClickListener { onWatchTutorialClicked(tutorialUrl, it) }
            }
        } else {
            tutorialBtn?.let {
                tutorialBtn.visibility = View.GONE
                tutorialBtn.setOnClickListener(null)
            }
        }
    }

    override fun isEditable(): Boolean = true

    /**
     * The result listeners are registered in onCreate, before any view exists. This lets results
     * from the light and wearing-time sheets be received after the view is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentResultListener(RK_LIGHT_SETTINGS) { _, bundle ->
            val deviceId: String = bundle.getString("com.daldevio.baseui.data.device_id")!!
            val enabled: Boolean = bundle.getBoolean("com.com.daldevio.baseui.data.light_enabled", false)
            // -1 serves as the marker for a missing value. Only a missing intensity blocks the
            // update, so a result with intensity 40 and no colour calls applyLightSettings with
            // colour -1 and intensity 40.
            val colorTemperature: Int = bundle.getInt("com.daldevio.baseui.data.light_color", -1)
            val intensity: Int = bundle.getInt("com.daldevio.baseui.data.light_intensity", -1)

            if (intensity != -1) {
                applyLightSettings(deviceId, enabled, colorTemperature, intensity)
            }
        }
        setFragmentResultListener(RK_WEARING_TIME_INFO) { _, result ->
            val deviceId: String = result.getString("com.daldevio.wearing_time_info.device_id")!!
            // The bay type is required. A missing value, or one the pre-13 as? cast rejects,
            // becomes null and the !! throws.
            val bayType: DiffuserBayType = (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    result.getParcelable("com.daldevio.wearing_time_info.bay_type", DiffuserBayType::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    result.getParcelable<Parcelable>("com.daldevio.wearing_time_info.bay_type") as? DiffuserBayType
                }
                )!!
            // A bay chosen in the wearing-time sheet opens that bay's screen, the same path an
            // empty-fragrance bay tap takes.
            selectDeviceBay(deviceId, bayType)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent container; the fragment and view model are then handed to the
        // data-binding layout.
        binding = FragmentRoomsListBinding.inflate(inflater)
        binding.setFragment(this)
        binding.run {
            setViewModel(this@RoomsListFragment.viewModel)

            // resetState runs between disabling and re-enabling transitions, so transitions are
            // off only for that single call.
            contentLayout.setTransitionsEnabled(false)
            contentLayout.resetState()
            contentLayout.setTransitionsEnabled(true)
        }

        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The parent's enter transition is postponed before the list is built and resumed by a
        // runnable posted to the recycler after all setup calls.
        parentBaseFragment?.postponeEnterTransition()

        setupDevicesList()
        setupButtons()
        setupRefresh()
        // Observers are attached after the list, buttons and refresh are set up, since their
        // callbacks touch those views and the adapter.
        observeViewModel()

        // Resume the postponed enter transition from the list's message queue
        binding.devicesRecycler.post { startPostponedEnter() }
    }

    /**
     * Also the fallback for a bay tap on a disconnected device, opening the device page by id and
     * type.
     */
    override fun onDeviceClicked(entity: DeviceEntity) {
        (navigator as? RoomsListNavigator)?.openDevice(entity.id(), entity.type())
    }

    /**
     * Passes false, whereas the schedule confirmation dialog passes true for the same toggle.
     */
    override fun onPowerClicked(deviceItemViewModel: DeviceItemViewModel) {
        viewModel.toggleDevice(deviceItemViewModel, false)
    }

    /**
     * In away mode a popup explains it. Otherwise the light sheet opens only if none with the same
     * tag is already in the fragment manager, so repeated taps do not stack sheets.
     */
    override fun onLightClicked(view: View, device: DeviceEntity) {
        if (device.runningController() is AwayModeController) {
            showAwayModeBanner(view, device)
        } else {
            val fragmentTag = LightSettingsBottomSheetDialog::class.java.simpleName
            if (parentFragmentManager.findFragmentByTag(fragmentTag) == null) {
                // A device with no light settings of its own starts the sheet from its default
                // state's settings.
                val bayState = device.lightSettings() ?: device.defaultState().lightSettings()
                LightSettingsBottomSheetDialog
                    .newInstance(
                        device.id(),
                        bayState.isEnabled(),
                        bayState.color(),
                        bayState.intensity(),
                        RK_LIGHT_SETTINGS
                    )
                    .show(parentFragmentManager, fragmentTag)
            }
        }
    }

    /**
     * Shows the popup only when the tapped view contains the light icon, which also serves as the
     * popup's anchor.
     */
    fun showAwayModeBanner(view: View, device: DeviceEntity) {
        view.findViewById<ImageView>(DiffuserListIds.ic_light_shape)?.let {
            // If the bold font fails to load, the message is plain text. Otherwise the away-mode
            // label inside the top line gets a bold typeface span and the bottom line follows
            // after a blank line.
            val message =
                ResourcesCompat.getFont(requireContext(), Fonts.montserrat_bold)
                    .let {
                        if (it == null) {
                            StringTemplates.fill(
                                getString(Strings.fragment_rooms_list_away_mode_active_top),
                                device.awayModeInfo().label().value
                            ) + "\n\n" + getString(
                                Strings.fragment_rooms_list_away_mode_active_bottom
                            )
                        } else {
                            val typeface = it
                            val nextTimerAway = device.awayModeInfo().label()
                            val topString =
                                StringTemplates.fill(
                                    getString(Strings.fragment_rooms_list_away_mode_active_top),
                                    nextTimerAway.value
                                )
                            // The span starts where the label value is found in the filled top
                            // line and runs for charLength characters. For a value found at index
                            // 16 with charLength 5, the bold covers 16 to 21.
                            val indexOfNextTimeValue = topString.indexOf(nextTimerAway.value)
                            SpannedString(
                                SpannableStringBuilder()
                                    .append(topString)
                                    .apply {
                                        setSpan(
                                            CustomTypefaceSpan(typeface),
                                            topString.indexOf(nextTimerAway.value),
                                            indexOfNextTimeValue + nextTimerAway.charLength,
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                        )
                                    }
                                    .append("\n\n")
                                    .append(getString(Strings.fragment_rooms_list_away_mode_active_bottom))
                            )
                        }
                    }

            // The semibold typeface styles the whole popup text only if it loads. The bold span
            // set above still overrides it on the label.
            AnchoredPopup.PopupWindowBuilder(requireContext())
                .apply {
                    setMinWidth(250)
                    setMaxWidth(Int.MIN_VALUE)
                    setHorizontalPaddingResource(Dimens.padding_normal)
                    setVerticalPaddingResource(Dimens.padding_normal)
                    setTextLeftRightPaddingResource(Dimens.padding_large)
                    setTextTopBottomPaddingResource(Dimens.padding_large)
                    setCornerRadius(4f)
                    setBorderColorResource(BaseColors.black)
                    setTextColorResource(BaseColors.white)
                    setMessage(message)
                    ResourcesCompat.getFont(requireContext(), Fonts.montserrat_semibold)
                        ?.let { setTextTypeface(it) }
                    setTextAlignment(Gravity.CENTER)
                    setTextSizeResource(TextDimens.global_text_size_inline)
                    setTimeOut(7000L)
                    // This fragment is passed as the dismiss listener, so it must keep
                    // implementing whatever interface that setter expects.
                    setOnDismissListener(this@RoomsListFragment)
                    setClippingEnabled(true)
                    setOrientation(PopupArrowRule.ALIGN_ANCHOR)
                }
                .build()
                .startPopupWindowOnAnchor(it)
        }
    }

    /**
     * The scan request is always reported to the view model, but the scan screen opens only while
     * online.
     */
    override fun onScanClicked() {
        viewModel.onScanRequested()
        if (viewModel.isOnline()) {
            (navigator as? RoomsListNavigator)?.openScan()
        }
    }

    /**
     * The schedule screen always opens for FIRST_BAY, whichever bay the row shows.
     */
    override fun onScheduleClicked(entity: DeviceEntity) {
        viewModel.logEvent(ScheduleButtonClicked(entity.id(), ScheduleButtonPlace.DEVICE_LIST))
        (navigator as? RoomsListNavigator)?.openSchedules(entity.id(), DiffuserBayType.FIRST_BAY)
    }

    override fun onLowFragranceClicked(entity: DeviceEntity, diffuserBayType: DiffuserBayType) {
        viewModel.logEvent(StatusBannerClicked(entity.id(), StatusBannerAction.LOW_FRAGRANCE, AnalyticsAppFlow.DIFFUSER_LIST, screenEvent))
        showWearingTimeInfo(entity, diffuserBayType)
    }

    /**
     * Ignored while disconnected or updating. A bay with an empty fragrance name logs nothing and
     * navigates nowhere. A missing bay compares as not equal to "" and proceeds.
     */
    override fun onRunningStatusClicked(entity: DeviceEntity, diffuserBayType: DiffuserBayType, runningController: RunningController) {
        if (!entity.isConnected() || entity.updateState() === DeviceUpdateState.UPDATING) {
            return
        }

        val bay = entity.bays()[diffuserBayType]
        if (bay?.fragranceName() != "") {
            // The first matching branch wins. An AlwaysOnController with away mode enabled is
            // logged as AWAY_MODE, and any unlisted controller type is logged as ALWAYS_ON.
            val action = when {
                (runningController is AlwaysOnController) -> {
                    if (entity.awayModeSettings().isEnabled()) {
                        StatusBannerAction.AWAY_MODE
                    } else {
                        StatusBannerAction.ALWAYS_ON
                    }
                }
                runningController is TimerController -> StatusBannerAction.TIMER
                runningController is AwayModeController -> StatusBannerAction.AWAY_MODE
                runningController is ScheduleController -> StatusBannerAction.SCHEDULE
                else -> StatusBannerAction.ALWAYS_ON
            }
            viewModel.logEvent(StatusBannerClicked(entity.id(), action, AnalyticsAppFlow.DIFFUSER_LIST, screenEvent))
            (navigator as? RoomsListNavigator)?.openBayStatus(entity.id(), diffuserBayType)
        }
    }

    /**
     * A schedule counts as available if the remote flag allows empty bays or the bay has a
     * fragrance name. With the flag off and an empty name the tap is ignored.
     */
    override fun onNextScheduleClicked(entity: DeviceEntity, diffuserBayType: DiffuserBayType) {
        val scheduleAvailable = FeatureFlags.Remote.isEmptyBayInSchedulesEnabled() ||
            entity.bays()[diffuserBayType]?.fragranceName() != ""
        if (!entity.isConnected() || entity.updateState() === DeviceUpdateState.UPDATING || !scheduleAvailable) {
            return
        }

        viewModel.logEvent(StatusBannerClicked(entity.id(), StatusBannerAction.NEXT_SCHEDULE, AnalyticsAppFlow.DIFFUSER_LIST, screenEvent))
        (navigator as? RoomsListNavigator)?.openSchedules(entity.id(), diffuserBayType, NavigationAnimation.ANIM_SLIDE_VERTICAL)
    }

    /**
     * The banner tap is logged even when handleDeviceOffline then decides not to open help.
     */
    override fun onOfflineBannerClicked(entity: DeviceEntity) {
        viewModel.logEvent(StatusBannerClicked(entity.id(), StatusBannerAction.DEVICE_OFFLINE, AnalyticsAppFlow.DIFFUSER_LIST, screenEvent))
        handleDeviceOffline(entity)
    }

    /**
     * For a connected device that is not updating, a bay with a fragrance opens its status and an
     * empty one opens bay selection. Updating devices ignore the tap, and a disconnected device
     * opens the device page.
     */
    override fun onBayClicked(view: View, entity: DeviceEntity, bayType: DiffuserBayType) {
        if (entity.isConnected()) {
            if (entity.updateState() !== DeviceUpdateState.UPDATING) {
                val bay = entity.bays()[bayType]
                if (bay?.fragranceName() != "") {
                    (navigator as? RoomsListNavigator)?.openBayStatus(entity.id(), bayType)
                } else {
                    selectDeviceBay(entity.id(), bayType)
                }
            }
        } else {
            onDeviceClicked(entity)
        }
    }

    /**
     * Device control always opens on FIRST_BAY with a horizontal slide.
     */
    override fun onDeviceControlClicked(entity: DeviceEntity) {
        (navigator as? RoomsListNavigator)?.openDeviceControl(
            entity.id(),
            DiffuserBayType.FIRST_BAY,
            NavigationAnimation.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * Shared by bay taps and by the wearing-time result listener, both opening with a vertical
     * slide.
     */
    private fun selectDeviceBay(deviceId: String, bayType: DiffuserBayType) {
        (navigator as? RoomsListNavigator)?.openBay(deviceId, bayType, NavigationAnimation.ANIM_SLIDE_VERTICAL)
    }

    /**
     * The sheet opens only for a connected device that is not updating. Its result returns under
     * RK_WEARING_TIME_INFO to the listener in onCreate, which opens the chosen bay.
     */
    fun showWearingTimeInfo(item: DeviceEntity, bayType: DiffuserBayType) {
        val disabled = item.isConnected() && item.updateState() != DeviceUpdateState.UPDATING
        if (disabled) {
            val arguments = WearingTimeInfoArgs(item.id(), bayType, RK_WEARING_TIME_INFO)
            WearingTimeInfoBottomSheetDialog.newInstance(arguments)
                .show(parentFragmentManager, WearingTimeInfoBottomSheetDialog::class.java.simpleName)
        }
    }

    /**
     * While offline the settings chosen in the sheet are dropped without feedback.
     */
    private fun applyLightSettings(
        deviceId: String,
        enabled: Boolean,
        colorTemperature: Int,
        intensity: Int
    ) {
        if (viewModel.isOnline()) {
            viewModel.updateLightSettings(deviceId, enabled, colorTemperature, intensity)
        }
    }

    /**
     * Uses the reverse of showWearingTimeInfo's condition: the device must be disconnected rather
     * than connected, and still not updating.
     */
    fun handleDeviceOffline(item: DeviceEntity) {
        // Help opens only for a device that is not connected and not updating.
        val disabled = !item.isConnected() && item.updateState() != DeviceUpdateState.UPDATING
        if (disabled) {
            (navigator as? RoomsListNavigator)?.openOfflineHelp()
        }
    }

    /**
     * Each request key is used both when a dialog is launched and when its result listener is
     * registered, so both ends must keep the same constant.
     */
    companion object RoomsListFragmentFactory {
        private const val RK_LIGHT_SETTINGS: String = "com.daldevio.request_key.light_settings"
        private const val RK_WEARING_TIME_INFO: String = "com.daldevio.request_key.wearing_time_info"
        private const val RK_SCHEDULE_ACTIVE = "com.daldevio.request_key.schedule_active"

        /**
         * The arguments are stored under one key in the fragment's arguments bundle, which the
         * framework keeps across recreation.
         */
        fun newInstance(args: RoomsListArgs): RoomsListFragment {
            val fragment = RoomsListFragment()
            val b: Bundle = bundleOf("com.daldevio.android.key.bundle_args" to args)
            fragment.arguments = b
            return fragment
        }
    }
}
