/*
 * Drives the devices list screen inside a parent fragment. It inflates a binding, attaches the
 * list adapter, swipe refresh, empty states and the connection banner, and routes every list-item
 * callback to navigation, dialogs or view-model calls. The list and navigation view models are
 * scoped to baseParentFragment, so sibling children share them, while the setup-video view model
 * is scoped to the activity. Dialog results come back through fragment result listeners keyed by
 * request keys: two are registered in onCreate and one when the schedule dialog opens.
 * onCreateView must run before anything touches binding, onViewCreated wires the views and
 * observers, and onStart/onStop bracket the view model's updates.
 */
package com.daldevio.android.roomslist.fragment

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
import androidx.fragment.app.clearFragmentResultListener
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.material.button.MaterialButton
import com.daldevio.android.main.utility.DeeplinkPayload
import com.daldevio.base.R
import com.daldevio.base.analytics.AddDiffuserTapped
import com.daldevio.base.analytics.ScheduleButtonClicked
import com.daldevio.base.analytics.ScheduleButtonPlace
import com.daldevio.base.analytics.SetUpDiffuserTapped
import com.daldevio.base.analytics.SetupVideoOpened
import com.daldevio.base.analytics.ShopDiffusersTapped
import com.daldevio.base.analytics.StatusBannerAction
import com.daldevio.base.analytics.StatusBannerClicked
import com.daldevio.base.analytics.WatchSetupVideoTapped
import com.daldevio.base.entities.DeviceBayType
import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.args.CustomDialogArgs
import com.daldevio.baseui.dialog.CustomDialog
import com.daldevio.baseui.dialog.LightSettingsBottomSheetDialog
import com.daldevio.baseui.fragment.BaseChildFragment
import com.daldevio.baseui.utility.DialogResult
import com.daldevio.datasources.entity.DeviceEntity
import com.daldevio.devicecontrol.args.WearingTimeInfoDialogArgs
import com.daldevio.devicecontrol.dialog.WearingTimeInfoBottomSheetDialog
import com.skydoves.balloon.Balloon
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppFonts
import unnamed.ArrowAlignment
import unnamed.AwayModeController
import unnamed.ConnectionState
import unnamed.ContinuousController
import unnamed.CustomTypefaceSpan
import unnamed.DeviceItemListener
import unnamed.DeviceListItemViewModel
import unnamed.DeviceUpdateState
import unnamed.DevicesAdapter
import unnamed.DevicesTouchCallback
import com.daldevio.android.R.string as DialogStrings
import unnamed.EventObserver
import unnamed.MainNavigationViewModel
import unnamed.PaletteColors
import unnamed.PlaceholderIds
import com.daldevio.android.R.dimen as RoomsDimens
import com.daldevio.android.R.id as RoomsIds
import unnamed.RoomsListAction
import unnamed.RoomsListBinding
import unnamed.RoomsListNavigator
import unnamed.RoomsListViewModel
import com.daldevio.android.R.menu as RoomsMenus
import com.daldevio.android.R.string as RoomsStrings
import unnamed.RunningController
import unnamed.ScheduleController
import unnamed.ScreenAnimation
import unnamed.SetupVideoViewModel
import com.daldevio.android.R.dimen as TextDimens
import unnamed.ThemeColors
import unnamed.TimerController
import unnamed.TypefaceLoader
import unnamed.formatWith

class RoomsListFragment : BaseChildFragment<RoomsListViewModel, RoomsListNavigator>(),
    DeviceItemListener {

    companion object {
        /**
         * Request keys are handed to the dialogs this fragment opens. Each dialog returns its
         * result under the same key, and the matching listener is registered on the same fragment
         * manager.
         */
        private const val RK_LIGHT_SETTINGS =
            "com.daldevio.request_key.light_settings"
        private const val RK_SCHEDULE_ACTIVE =
            "com.daldevio.request_key.schedule_active"
        private const val RK_WEARING_TIME_INFO =
            "com.daldevio.request_key.wearing_time_info"

        /**
         * Arguments are set only for a non-null payload, which is stored under
         * "key_deeplink_subsection". A null payload leaves arguments null.
         */
        fun newInstance(payload: DeeplinkPayload?): RoomsListFragment {
            return RoomsListFragment().apply {
                if (payload != null) {
                    arguments = Bundle().apply {
                        putParcelable(
                            "key_deeplink_subsection",
                            payload
                        )
                    }
                }
            }
        }
    }

    /**
     * Assigned in onCreateView. Any method that reads it earlier throws
     * UninitializedPropertyAccessException. devicesAdapter is assigned in setupDevicesList.
     */
    lateinit var binding: RoomsListBinding
    lateinit var devicesAdapter: DevicesAdapter

    /**
     * Resolved lazily against the parent base fragment, so navigationViewModel and this model
     * share that owner. The !! throws if the fragment has no base parent when the model is first
     * accessed.
     */
    override val fragmentViewModel: RoomsListViewModel by viewModel(
        ownerProducer = { baseParentFragment()!! }
    )
    /**
     * Activity-scoped, so the setup video URL it exposes outlives this fragment's view.
     */
    private val lightViewModel: SetupVideoViewModel by activityViewModel()
    val navigationViewModel: MainNavigationViewModel by viewModel(
        ownerProducer = { baseParentFragment()!! }
    )

    override fun isEditable(): Boolean {
        return true
    }

    /**
     * Analytics is logged only when at least one of PLUS, MINI or WALL_V4 is enabled by the remote
     * diffuser-type flag. Navigation happens whether or not the event is logged. Called from the
     * options menu and from the ADD_DIFFUSER action event.
     */
    fun openAddDiffuser() {
        if (
            FeatureFlags.Remote
                .getDiffuserTypesList
                .isEnabled(DiffuserType.PLUS) ||
            FeatureFlags.Remote
                .getDiffuserTypesList
                .isEnabled(DiffuserType.MINI) ||
            FeatureFlags.Remote
                .getDiffuserTypesList
                .isEnabled(DiffuserType.WALL_V4)
        ) {
            fragmentViewModel.logEvent(AddDiffuserTapped(fragmentViewModel.analyticsSource()))
        }
        navigator()?.openAddDiffuser()
    }

    /**
     * Shared by bays without a fragrance and by the wearing-time dialog result. Both open the bay
     * screen with a vertical slide.
     */
    fun openBayDetails(deviceId: String, bayType: DeviceBayType) {
        navigator()?.openBay(
            deviceId, bayType,
            ScreenAnimation.ANIM_SLIDE_VERTICAL
        )
    }

    override fun onPowerClicked(deviceItemViewModel: DeviceListItemViewModel) {
        // Passes false here. Only the schedule-active dialog's CONFIRM path passes true for the
        // same item.
        fragmentViewModel.togglePower(deviceItemViewModel, false)
    }

    /**
     * Opens offline help only for a configured device that is not mid-update. Otherwise the click
     * has no effect beyond what the caller logged.
     */
    fun handleDeviceOffline(device: DeviceEntity) {
        if (device.isConfigured && device.updateState != DeviceUpdateState.UPDATING) {
            navigator()?.openOfflineHelp()
        }
    }

    /**
     * Same guard as handleDeviceOffline. The dialog carries RK_WEARING_TIME_INFO, so its result
     * reaches the listener in onCreate, which opens bay details for the returned device and bay.
     */
    fun showWearingTimeInfo(device: DeviceEntity, bayType: DeviceBayType) {
        if (device.isConfigured && device.updateState != DeviceUpdateState.UPDATING) {
            val args = WearingTimeInfoDialogArgs(
                device.id,
                bayType,
                RK_WEARING_TIME_INFO
            )
            WearingTimeInfoBottomSheetDialog
                .newInstance(args)
                .show(
                    parentFragmentManager,
                    WearingTimeInfoBottomSheetDialog::class.java.simpleName
                )
        }
    }

    override fun onCarClicked() {
        // selectCar runs on every click. Navigation to the car flow follows only while connected.
        fragmentViewModel.selectCar()
        if (fragmentViewModel.isConnected()) {
            navigator()?.openCarFlow()
        }
    }

    /**
     * Differs from openAddDiffuser only in the event it logs. Both lead to the same add-diffuser
     * destination.
     */
    fun openSetUpDiffuser() {
        if (
            FeatureFlags.Remote
                .getDiffuserTypesList
                .isEnabled(DiffuserType.PLUS) ||
            FeatureFlags.Remote
                .getDiffuserTypesList
                .isEnabled(DiffuserType.MINI) ||
            FeatureFlags.Remote
                .getDiffuserTypesList
                .isEnabled(DiffuserType.WALL_V4)
        ) {
            fragmentViewModel.logEvent(SetUpDiffuserTapped(fragmentViewModel.analyticsSource()))
        }
        navigator()?.openAddDiffuser()
    }

    fun applyLightSettings(
        deviceId: String,
        enabled: Boolean,
        color: Int,
        intensity: Int
    ) {
        // When not connected, the new light values are dropped without retry or feedback.
        if (fragmentViewModel.isConnected()) {
            fragmentViewModel.updateLightSettings(deviceId, enabled, color, intensity)
        }
    }

    /**
     * Every lookup is null-safe because these views belong to optional empty-state layouts. Any
     * view missing from the inflated hierarchy is skipped. Both shop entries select tab index 1,
     * and only the v2 one logs analytics.
     */
    fun bindActionButtons() {
        binding.root.run {
            findViewById<Button>(RoomsIds.btn_start_now)?.setOnClickListener {
                openSetUpDiffuser()
            }
            findViewById<MaterialButton>(RoomsIds.btn_shop)?.setOnClickListener {
                navigationViewModel.selectTab(1)
            }
            findViewById<Button>(RoomsIds.btn_start_now_v2)?.setOnClickListener {
                openSetUpDiffuser()
            }
            findViewById<ConstraintLayout>(RoomsIds.btn_shop_v2)?.setOnClickListener {
                fragmentViewModel.logEvent(
                    ShopDiffusersTapped(fragmentViewModel.analyticsSource())
                )
                navigationViewModel.selectTab(1)
            }
            // Keeps the existing left, top and right padding and replaces the bottom padding with
            // the bottom_bar_height dimension converted to whole pixels.
            findViewById<LinearLayout>(PlaceholderIds.placeholder_offline_layout)?.let { notificationBar ->
                val bottomNavigationViewHeight = resources
                    .getDimension(RoomsDimens.bottom_bar_height)
                    .toInt()
                notificationBar.setPadding(
                    notificationBar.paddingLeft,
                    notificationBar.paddingTop,
                    notificationBar.paddingRight,
                    bottomNavigationViewHeight
                )
            }
        }
    }

    override fun onScheduleClicked(device: DeviceEntity) {
        fragmentViewModel.logEvent(
            ScheduleButtonClicked(
                device.id,
                ScheduleButtonPlace.DEVICE_LIST
            )
        )
        // The schedule always opens for FIRST_BAY from this entry point. onNextScheduleClicked
        // opens the tapped bay.
        navigator()?.openSchedule(device.id, DeviceBayType.FIRST_BAY)
    }

    /**
     * Routing is decided in this order. An unconfigured device resumes setup. An updating device
     * is ignored. A bay whose fragranceId differs from "" opens device details, otherwise bay
     * details open. A missing bay gives a null fragranceId, which differs from "", so it also
     * opens device details.
     */
    override fun onBayClicked(view: View, device: DeviceEntity, bayType: DeviceBayType) {
        if (device.isConfigured) {
            if (device.updateState != DeviceUpdateState.UPDATING) {
                val bay = device.bays[bayType]
                if (bay?.fragranceId != "") {
                    navigator()?.openDeviceDetails(
                        device.id,
                        bayType
                    )
                } else {
                    openBayDetails(
                        device.id, bayType
                    )
                }
            }
        } else {
            onIncompleteDeviceClicked(device)
        }
    }

    /**
     * All observers are tied to viewLifecycleOwner and stop when the view is destroyed.
     * EventObserver wraps the one-shot events. The CAR action acts only when car mode is
     * available. Null and any other action values are ignored.
     */
    private fun observeViewModels() {
        navigationViewModel.showNewEmptyState().observe(viewLifecycleOwner) { showV2 ->
            updateEmptyState(showV2)
        }
        fragmentViewModel.scheduleActiveEvent().observe(
            viewLifecycleOwner,
            EventObserver { deviceListItemViewModel: DeviceListItemViewModel ->
                showScheduleActiveDialog(deviceListItemViewModel)
            }
        )
        lightViewModel.setupVideoUrl().observe(viewLifecycleOwner) { url ->
            updateTutorialButtons(url)
        }
        fragmentViewModel.connectionState().observe(viewLifecycleOwner) {
            updateBannerState(it)
        }
        fragmentViewModel.actionEvent().observe(
            viewLifecycleOwner,
            EventObserver { action: RoomsListAction? ->
                when (action) {
                    RoomsListAction.CAR -> {
                        if (fragmentViewModel.isCarModeAvailable()) {
                            onCarClicked()
                        }
                    }

                    RoomsListAction.ADD_DIFFUSER -> {
                        openAddDiffuser()
                    }

                    else -> {
                    }
                }
            }
        )
    }

    fun setupDevicesList() {
        // The adapter's callback invalidates the options menu, so onPrepareOptionsMenu re-checks
        // whether the add-device item should show.
        devicesAdapter = DevicesAdapter(this) {
            binding.devicesList.C1(0)
            hostActivity().invalidateOptionsMenu()
        }

        fragmentViewModel.deviceItems().observe(viewLifecycleOwner) { items ->
            // Clear the list first while the first device isn't synced yet
            if (items.isNotEmpty() && !items.first().device.get().isSynced) {
                // Submitting null empties the adapter before the new items are submitted. The next
                // submission therefore starts from an empty list instead of updating the previous
                // rows.
                devicesAdapter.submitList(null)
            }
            devicesAdapter.submitList(items)
        }

        // Touch gestures on rows are handled by DevicesTouchCallback, which receives the same
        // adapter that backs the list.
        val helper = ItemTouchHelper(
            DevicesTouchCallback(devicesAdapter)
        )
        helper.attachToRecyclerView(binding.devicesList)

        // The adapter is attached after the observer and touch helper are set up. All of this
        // happens in setupDevicesList, before observeViewModels runs.
        binding.devicesList.adapter = devicesAdapter

        binding.devicesList.setLayerType(
            View.LAYER_TYPE_SOFTWARE,
            null
        )
    }

    fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            onRefreshList()
        }
        binding.swipeRefresh.setColorSchemeResources(
            ThemeColors.global_text_primary_new
        )
    }

    /**
     * The spinner is cleared at once. It does not wait for refresh to finish, so it never reflects
     * refresh progress.
     */
    private fun onRefreshList() {
        binding.swipeRefresh.isRefreshing = false
        fragmentViewModel.refresh()
    }

    fun updateTutorialButtons(url: String?) {
        val buttonV1 = binding.root.findViewById<Button>(
            RoomsIds.btn_watch_tutorial
        )
        val buttonV2 = binding.root.findViewById<Button>(
            RoomsIds.btn_watch_tutorial_v2
        )
        // URLUtil.isValidUrl returns false for null, so a missing URL takes the else branch. Both
        // buttons are hidden and lose their listeners, and stale handlers cannot fire.
        if (URLUtil.isValidUrl(url)) {
            buttonV1?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    // The v1 button logs one event and the v2 button logs two. Both open the same
                    // URL.
                    onWatchTutorialClicked(url)
                }
            }
            buttonV2?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    onWatchVideoClicked(url)
                }
            }
        } else {
            buttonV1?.let {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
            buttonV2?.let {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }
        }
    }

    private fun onWatchVideoClicked(url: String?) {
        fragmentViewModel.logEvent(SetupVideoOpened())
        fragmentViewModel.logEvent(WatchSetupVideoTapped(fragmentViewModel.analyticsSource()))
        // Reachable only after the URL passed isValidUrl in updateTutorialButtons, so the !!
        // receives the URL that was checked there.
        navigator()?.openVideo(url!!)
    }

    private fun onWatchTutorialClicked(url: String?) {
        fragmentViewModel.logEvent(SetupVideoOpened())
        navigator()?.openVideo(url!!)
    }

    /**
     * Exactly one of the two empty-state views is visible. For example, true shows
     * rooms_list_empty_v2 and hides v1, and false does the reverse. A view missing from the layout
     * is skipped.
     */
    fun updateEmptyState(showNotificationSection: Boolean) {
        val viewToShow = if (showNotificationSection)
            RoomsIds.rooms_list_empty_v2
        else
            RoomsIds.rooms_list_empty_v1
        val viewToHide = if (showNotificationSection)
            RoomsIds.rooms_list_empty_v1
        else
            RoomsIds.rooms_list_empty_v2
        binding.root.findViewById<View>(viewToShow)?.visibility =
            View.VISIBLE
        binding.root.findViewById<View>(viewToHide)?.visibility =
            View.GONE
    }

    /**
     * Returns without showing anything when the clicked view has no ic_light_shape image inside
     * it. The balloon is built around that image, not around the clicked view.
     */
    fun showAwayModeBalloon(lightIconView: View, device: DeviceEntity) {
        val view = lightIconView.findViewById<ImageView>(
            RoomsIds.ic_light_shape
        ) ?: return
        val typeface = TypefaceLoader.getFont(
            requireContext(), AppFonts.montserrat_bold
        )
        // With the bold typeface loaded, the away-mode text inside the top line is styled bold. If
        // the font fails to load, the same two paragraphs are built as plain text.
        val details: CharSequence = if (typeface != null) {
            val topString =
                getString(RoomsStrings.fragment_rooms_list_away_mode_active_top)
                    .formatWith(device.awayModeText)
            // The span covers the first occurrence of the away-mode text in the formatted line.
            // For example, for "Away mode active until 18:00" with awayModeText "18:00",
            // startIndex is 23 and endIndex is 28.
            val startIndex = topString.indexOf(
                device.awayModeText.value
            )
            val endIndex = startIndex + device.awayModeText.length
            SpannableStringBuilder()
                .apply {
                    append(topString)
                    setSpan(
                        CustomTypefaceSpan(typeface),
                        startIndex,
                        endIndex,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    // The blank line separates the top paragraph from the bottom one in both
                    // branches.
                    append("\n\n")
                    append(
                        getString(RoomsStrings.fragment_rooms_list_away_mode_active_bottom)
                    )
                }
                .let {
                    // The builder is copied into an immutable SpannedString before it is used as
                    // the balloon text.
                    SpannedString(it)
                }
        } else {
            buildString {
                append(
                    getString(RoomsStrings.fragment_rooms_list_away_mode_active_top)
                        .formatWith(device.awayModeText)
                )
                append("\n\n")
                append(
                    getString(RoomsStrings.fragment_rooms_list_away_mode_active_bottom)
                )
            }
        }
        val builder = Balloon.Builder(requireContext())
        builder.h1(250)
        builder.W0(Int.MIN_VALUE)
        builder.b1(RoomsDimens.padding_normal)
        builder.Y0(RoomsDimens.padding_normal)
        builder.Z0(RoomsDimens.padding_large)
        builder.a1(RoomsDimens.padding_large)
        builder.U0(4f)
        builder.T0(PaletteColors.black)
        builder.d1(PaletteColors.white)
        builder.c1(details)
        // The semibold font is passed to the builder only when it loads. Otherwise that call is
        // skipped.
        TypefaceLoader.getFont(requireContext(), AppFonts.montserrat_semibold)?.let {
            builder.g1(it)
        }
        builder.e1(Gravity.CENTER)
        builder.f1(TextDimens.global_text_size_inline)
        builder.S0(7000L)
        builder.X0(this)
        builder.V0(true)
        builder.R0(ArrowAlignment.ALIGN_ANCHOR)
        builder.a().y0(view)
    }

    /**
     * A plain device tap always opens FIRST_BAY with a horizontal slide. Bay taps go through
     * onBayClicked instead.
     */
    override fun onDeviceClicked(device: DeviceEntity) {
        navigator()?.openDevice(
            device.id,
            DeviceBayType.FIRST_BAY,
            ScreenAnimation.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * The listener is registered before the dialog is shown and removes itself on the first
     * result, so each dialog answers once. Registering again for the same key replaces any earlier
     * listener. Only CONFIRM turns the item's power off through togglePower with true. Cancel, a
     * missing value or a non-DialogResult parcel do nothing.
     */
    fun showScheduleActiveDialog(item: DeviceListItemViewModel) {
        setFragmentResultListener(
            RK_SCHEDULE_ACTIVE
        ) { _, data ->
            clearFragmentResultListener(RK_SCHEDULE_ACTIVE)
            // API 33 and later use the typed getParcelable. Older versions read an untyped
            // Parcelable and cast it, and a failed cast yields null.
            val result =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    data.getParcelable(
                        "com.daldevio.android.data.result",
                        DialogResult::class.java
                    )
                else
                    data.getParcelable<Parcelable>("com.daldevio.android.data.result") as? DialogResult
            if (result == DialogResult.CONFIRM) {
                fragmentViewModel.togglePower(item, true)
            }
        }
        val args = CustomDialogArgs(
            getString(DialogStrings.dialog_schedule_active_title),
            getString(DialogStrings.dialog_schedule_active_message_turn_off),
            getString(
                DialogStrings.dialog_schedule_active_button_primary_turn_off
            ),
            getString(R.string.global_cancel),
            RK_SCHEDULE_ACTIVE
        )
        CustomDialog.newInstance(args).show(
            parentFragmentManager,
            CustomDialog::class.java.simpleName
        )
    }

    override fun onRunningStatusClicked(
        device: DeviceEntity,
        bayType: DeviceBayType,
        runningRoutine: RunningController
    ) {
        // The event is logged and details open only for a configured, non-updating device whose
        // bay fragranceId differs from "". A missing bay counts as having a fragrance.
        if (device.isConfigured && (device.updateState != DeviceUpdateState.UPDATING)) {
            val bay = device.bays[bayType]
            if (bay?.fragranceId != "") {

                val isAwayMode = (runningRoutine is ContinuousController)
                // A ContinuousController maps to AWAY_MODE when the device's away mode is active
                // and to ALWAYS_ON otherwise. Other controllers map by type, and an unknown type
                // falls back to ALWAYS_ON.
                val bannerAction: StatusBannerAction = when {
                    isAwayMode && device.awayMode.isActive() -> {
                        StatusBannerAction.AWAY_MODE
                    }

                    isAwayMode -> {
                        StatusBannerAction.ALWAYS_ON
                    }

                    runningRoutine is TimerController -> {
                        StatusBannerAction.TIMER
                    }

                    runningRoutine is AwayModeController -> {
                        StatusBannerAction.AWAY_MODE
                    }

                    runningRoutine is ScheduleController -> {
                        StatusBannerAction.SCHEDULE
                    }

                    else -> {
                        StatusBannerAction.ALWAYS_ON
                    }
                }

                fragmentViewModel.logEvent(
                    StatusBannerClicked(
                        device.id,
                        bannerAction
                    )
                )

                navigator()?.openDeviceDetails(device.id, bayType)
            }
        }
    }

    /**
     * The event is always logged. The dialog then opens only if showWearingTimeInfo's configured
     * and not-updating check passes.
     */
    override fun onLowFragranceClicked(device: DeviceEntity, deviceBayType: DeviceBayType) {
        fragmentViewModel.logEvent(
            StatusBannerClicked(
                device.id,
                StatusBannerAction.LOW_FRAGRANCE
            ))
        showWearingTimeInfo(device, deviceBayType)
    }

    override fun onLightClicked(
        view: View,
        device: DeviceEntity
    ) {
        // A device running away mode gets the explanatory balloon instead of light controls.
        if (device.runningController is AwayModeController) {
            showAwayModeBalloon(view, device)
        } else {
            val tag = LightSettingsBottomSheetDialog::class.java.simpleName
            // The tag lookup prevents a second light dialog from stacking when the light is tapped
            // again while one is open.
            if (parentFragmentManager.findFragmentByTag(
                    tag
                ) == null) {
                // A device without its own light settings falls back to its diffuser config's
                // defaults.
                val lightConfig = device.lightSettings
                    ?: device.diffuserConfig.defaultLightSettings
                LightSettingsBottomSheetDialog
                    .newInstance(
                        device.id,
                        lightConfig.isEnabled,
                        lightConfig.color,
                        lightConfig.intensity,
                        RK_LIGHT_SETTINGS
                    )
                    .show(parentFragmentManager, tag)
            }
        }
    }

    /**
     * Both listeners are registered in onCreate, not with the view, so they survive view
     * recreation. A result delivered while the view is gone still reaches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentResultListener(
            RK_LIGHT_SETTINGS
        ) { _, data ->
            val deviceId = data.getString(
                "com.daldevio.baseui.data.device_id"
            )!!
            val enabled = data.getBoolean(
                "com.com.daldevio.baseui.data.light_enabled",
                false
            )
            val color = data.getInt(
                "com.daldevio.baseui.data.light_color",
                -1
            )
            val intensity = data.getInt(
                "com.daldevio.baseui.data.light_intensity",
                -1
            )
            // An intensity of -1 means the result carried no intensity, so nothing is applied.
            // Color also defaults to -1 but is not checked.
            if (intensity != -1) {
                applyLightSettings(
                    deviceId = deviceId,
                    enabled = enabled,
                    color = color,
                    intensity = intensity
                )
            }
        }
        setFragmentResultListener(
            RK_WEARING_TIME_INFO
        ) { _, data ->
            val deviceId = data
                .getString("com.daldevio.wearing_time_info.device_id")!!
            val bayType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    data.getParcelable(
                        "com.daldevio.wearing_time_info.bay_type",
                        DeviceBayType::class.java
                    )
                else
                    data.getParcelable<Parcelable>("com.daldevio.wearing_time_info.bay_type") as? DeviceBayType
            // A missing or wrong-typed bay type becomes null and throws at the !!.
            openBayDetails(deviceId, bayType!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(RoomsMenus.menu_devices, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding is inflated without a container. It receives this fragment as listener and
        // the shared view model for its bindings.
        binding = RoomsListBinding.inflate(inflater)
        binding.setListener(this)
        binding.setViewModel(fragmentViewModel)
        // The header's transitions are reset while disabled, then re-enabled for later changes.
        binding.headerLayout.setTransitionsEnabled(false)
        binding.headerLayout.resetTransitions()
        binding.headerLayout.setTransitionsEnabled(true)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            RoomsIds.menu_fragment_rooms_add_device -> {
                openAddDiffuser()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val addDeviceItem = menu.findItem(RoomsIds.menu_fragment_rooms_add_device)
        // The add item shows if there is any room or any unassigned device. With zero rooms and an
        // empty unassigned list, it is hidden.
        addDeviceItem?.isVisible =
            fragmentViewModel.roomsState().count() != 0 ||
                    fragmentViewModel.unassignedDevices().size != 0
    }

    override fun onStart() {
        super.onStart()
        // Devices are reloaded on every start before updates begin. onStop stops updates before
        // calling super.
        fragmentViewModel.loadDevices()
        fragmentViewModel.startUpdates()
    }

    override fun onStop() {
        fragmentViewModel.stopUpdates()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent's enter transition is held until the list has been set up. Posting to the
        // list releases it after the current message queue work, once the view is attached.
        baseParentFragment()?.postponeEnterTransition()
        // The setup order matters: devicesAdapter must exist before observers and the menu
        // callback use it.
        setupDevicesList()
        bindActionButtons()
        setupSwipeRefresh()
        observeViewModels()
        binding.devicesList.post {
            baseParentFragment()?.startPostponedEnterTransition()
        }
    }

    override fun onIncompleteDeviceClicked(device: DeviceEntity) {
        navigator()?.resumeSetup(
            device.id,
            device.diffuserType
        )
    }

    fun updateBannerState(state: ConnectionState?) {
        // Clickability is reset first, so only the TIMED_OUT branch leaves the banner clickable. A
        // null state falls into the else branch. CONNECTING and CONNECTED hide the banner and
        // progress but leave the text's visibility unchanged.
        binding.connectionBanner.isClickable = false
        when (state) {
            ConnectionState.CONNECTING,
            ConnectionState.CONNECTED -> {
                binding.connectionBanner.visibility = View.INVISIBLE
                binding.connectionProgress.visibility = View.INVISIBLE
            }

            ConnectionState.RECONNECTING -> {
                binding.connectionBanner.visibility = View.VISIBLE
                binding.connectionProgress.visibility = View.VISIBLE
                binding.connectionText.visibility = View.VISIBLE
                binding.connectionText.setText(
                    RoomsStrings.fragment_main_banner_web_socket_reconnecting
                )
            }

            // Only a timeout hides the progress indicator and makes the banner a tap-to-retry
            // control.
            ConnectionState.TIMED_OUT -> {
                binding.connectionBanner.visibility = View.VISIBLE
                binding.connectionProgress.visibility = View.GONE
                binding.connectionText.visibility = View.VISIBLE
                binding.connectionText.setText(
                    RoomsStrings.fragment_main_banner_web_socket_timed_out
                )
                binding.connectionBanner.isClickable = true
                binding.connectionBanner.setOnClickListener {
                    onReconnectClicked(it)
                }
            }

            else -> {
                binding.connectionBanner.visibility = View.INVISIBLE
                binding.connectionProgress.visibility = View.INVISIBLE
                binding.connectionText.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs the same refresh as a swipe. The clicked view is not used.
     */
    private fun onReconnectClicked(view: View) {
        fragmentViewModel.refresh()
    }

    /**
     * The event is logged even when handleDeviceOffline's guard then ignores the click.
     */
    override fun onOfflineBannerClicked(device: DeviceEntity) {
        fragmentViewModel.logEvent(
            StatusBannerClicked(
                device.id,
                StatusBannerAction.DEVICE_OFFLINE
            )
        )
        handleDeviceOffline(device)
    }

    override fun onNextScheduleClicked(device: DeviceEntity, deviceBayType: DeviceBayType) {

        // With the remote flag on, any bay may open a schedule. With it off, the bay needs a
        // fragranceId different from "", and a missing bay also passes.
        val isScheduleEnabledForBay =
            if (FeatureFlags.Remote.isEmptyBayInSchedulesEnabled()) {
                true
            } else {
                device.bays[deviceBayType]?.fragranceId != ""
            }

        // The event is logged and the schedule opens only when the device is configured, not
        // updating and the bay check passed.
        if (device.isConfigured && device.updateState != DeviceUpdateState.UPDATING &&
            isScheduleEnabledForBay) {

            fragmentViewModel.logEvent(
                StatusBannerClicked(
                    device.id,
                    StatusBannerAction.NEXT_SCHEDULE
                )
            )

            navigator()?.openSchedule(
                device.id, deviceBayType,
                ScreenAnimation.ANIM_SLIDE_VERTICAL
            )
        }
    }
}
