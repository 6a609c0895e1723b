/*
 * Shows one device's fragrance bays in a pager and forwards intensity, bay-toggle, timer and
 * navigation actions to DeviceControlViewModel and the presenter. onCreate sets up the
 * dialog-result callbacks, each keyed by a request-key string. onCreateView builds the binding and
 * the Compose intensity selector. onViewCreated then sets up the pager, the view-model observers,
 * swipe-to-dismiss and the slider, in that order. Each dialog launcher passes the request key
 * whose callback reads its result, and offlineSnackbar together with
 * viewModel.currentSnackbarState decides whether a new status snackbar is built.
 */
package com.daldevio.devicecontrol.fragment

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.daldevio.base.R
import com.daldevio.base.analytics.ScheduleButtonClicked
import com.daldevio.base.analytics.ScheduleButtonPlace
import com.daldevio.base.entities.DeviceBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.getNonNull
import com.daldevio.baseui.args.CustomDialogArgs
import com.daldevio.baseui.args.CustomDialogWithIconArgs
import com.daldevio.baseui.dialog.CustomDialog
import com.daldevio.baseui.dialog.CustomDialogWithIcon
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.baseui.utility.DialogResult
import com.daldevio.datasources.entity.DeviceEntity
import com.daldevio.datasources.entity.DeviceTypeEnum
import com.daldevio.datasources.entity.TimerConflictException
import com.daldevio.devicecontrol.args.DeviceControlFragmentArgs
import com.daldevio.devicecontrol.args.TimerDialogArgs
import com.daldevio.devicecontrol.args.WearingTimeInfoDialogArgs
import com.daldevio.devicecontrol.dialog.FragranceDetailDialog
import com.daldevio.devicecontrol.dialog.FragranceSwapErrorDialog
import com.daldevio.devicecontrol.dialog.TimerBottomSheetDialogFragment
import com.daldevio.devicecontrol.dialog.WearingTimeInfoBottomSheetDialog
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppTheme
import unnamed.DeviceConnectionStatus
import unnamed.DeviceControlNavigator
import unnamed.DeviceControlPresenter
import unnamed.DeviceControlPromptType
import unnamed.DeviceControlViewModel
import unnamed.DeviceSnackbarState
import unnamed.FragmentDeviceControlBinding
import unnamed.FragranceAdapter
import unnamed.IntensitySelector
import unnamed.NavigationAnimation
import unnamed.R as DeviceControlR
import unnamed.ahc
import unnamed.fd3
import unnamed.pj4
import unnamed.progressChanges
import unnamed.setVisible

/**
 * Layout clicks reach the DeviceControlNavigator overrides below because onCreateView sets
 * binding.navigator to this fragment.
 */
class DeviceControlFragment :
    BaseParentFragment<DeviceControlViewModel, DeviceControlPresenter>(),
    DeviceControlNavigator {

    /**
     * Each request key pairs a dialog launched with that key with the callback that reads its
     * result bundle, so the two strings must stay identical.
     */
    companion object Factory {
        /**
         * Used by showAwayModeDialog and by the onCreate callback that navigates to away mode on
         * REJECT.
         */
        private const val RK_AWAY_MODE_ACTIVE =
            "com.daldevio.request_key.away_mode_active"
        /**
         * Used by promptTurnOffSchedule and by the onCreate callback that toggles the active bay
         * on CONFIRM.
         */
        private const val RK_TURN_OFF_SCHEDULE =
            "com.daldevio.request_key.turn_off_schedule"
        /**
         * onAlwaysOnConflict both sets up the callback for this key and shows the dialog that uses
         * it.
         */
        private const val RK_ALWAYS_ON_CONFLICT_WITH_SCHEDULE =
            "com.daldevio.request_key.always_on_conflict_with_schedule"
        /**
         * Passed inside WearingTimeInfoDialogArgs; the matching onCreate callback reads a device
         * id and bay type from the result and opens the change-fragrance screen.
         */
        private const val RK_WEARING_TIME =
            "com.daldevio.request_key.wearing_time"
        /**
         * showTimerOverlapDialog both sets up the callback for this key and shows the dialog that
         * uses it.
         */
        private const val RK_TIMER_OVERLAPS_SCHEDULE =
            "com.daldevio.request_key.timer_overlaps_schedule"

        /**
         * The args are stored under a single bundle key, so any code that reads them back must use
         * the same key string.
         */
        fun newInstance(args: DeviceControlFragmentArgs): DeviceControlFragment {
            val fragment = DeviceControlFragment()
            fragment.arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            return fragment
        }
    }

    /**
     * Koin resolves the view model lazily, on first access.
     */
    override val viewModel: DeviceControlViewModel by viewModel()

    /**
     * Assigned in onCreateView, so any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentDeviceControlBinding

    /**
     * Created in setupViewPager, which onViewCreated calls before observeViewModel, so the
     * fragrancesUpdated observer finds it initialized.
     */
    lateinit var fragranceAdapter: FragranceAdapter

    /**
     * Holds the last status snackbar built by showDeviceControlSnackbar and is set back to null
     * only in dismissReconnecting.
     */
    var offlineSnackbar: Snackbar? = null
    /**
     * Set by setupIntensitySlider and disposed in onDestroyView.
     */
    var intensityDisposable: fd3? = null

    /**
     * Forwards each page index it receives to the view model. It is registered inside
     * setupViewPager's posted block and unregistered in onDestroyView.
     */
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun c(value: Int) {
            viewModel.onPagerChanged(value)
        }
    }

    /**
     * The slider and the Compose selector both send values through here. When canChangeIntensity
     * is false the value is dropped, not queued.
     */
    private fun setFragranceIntensity(value: Int) {
        if (viewModel.canChangeIntensity()) viewModel.setIntensity(value)
    }

    private fun observeViewModel() {
        // Posting to the pager defers the swipe-enable update until the current main-thread work
        // finishes. The page-transform reset is scheduled separately, 190 ms later.
        viewModel.deviceUpdated.observe(viewLifecycleOwner) {
            binding.fragrancePager.post {
                updateUserInputEnabled()
            }

            // A new main-looper Handler is made for each event, so every device update schedules
            // its own delayed resetPageTransform call.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ resetPageTransform() }, 190L)
        }

        // On the UI thread, passes 0 and the current fragrance count to the adapter. If the
        // fragment has no activity, nothing runs.
        viewModel.fragrancesUpdated.observe(viewLifecycleOwner) {
            activity?.runOnUiThread {
                fragranceAdapter.r(0, viewModel.fragrances.size)
            }
        }

        viewModel.snackbarState.observe(viewLifecycleOwner) {
            showDeviceControlSnackbar(it)
        }

        viewModel.dismissSnackbar.observe(viewLifecycleOwner) {
            dismissReconnecting()
        }

        viewModel.showTimerDialog.observe(viewLifecycleOwner) {
            showTimerBottomSheet(it)
        }

        viewModel.timerConflict.observe(viewLifecycleOwner) {
            showTimerOverlapDialog(it)
        }

        // Only three prompt types open a dialog; every other value is ignored.
        viewModel.prompt.observe(viewLifecycleOwner) {
            when (it) {
                DeviceControlPromptType.TURN_OFF_SCHEDULE -> promptTurnOffSchedule()
                DeviceControlPromptType.AWAY_MODE_ACTIVE -> showAwayModeDialog()
                DeviceControlPromptType.ALWAYS_ON_INTERRUPTS_ACTIVE_SCHEDULE -> onAlwaysOnConflict()
                else -> Unit
            }
        }

        // Shows the offline dialog on childFragmentManager without a request key, so no result is
        // handled.
        viewModel.deviceOffline.observe(viewLifecycleOwner) {
            onDiffuserOffline()
        }
    }

    /**
     * When the device is null, the type comparison is false and swiping stays enabled.
     */
    private fun updateUserInputEnabled() {
        // Disable side swiping of the pager for the mini device type
        val device = viewModel.device.get()
        val disableSideswipe = device?.deviceType == DeviceTypeEnum.PURA_MINI
        binding.fragrancePager.isUserInputEnabled = !disableSideswipe
    }

    private fun resetPageTransform() {
        binding.fragrancePager.h()
    }

    /**
     * Does nothing when no snackbar is held, and then currentSnackbarState is left as it is.
     * Clearing currentSnackbarState lets the next status of the same type build a new snackbar.
     */
    fun dismissReconnecting() {
        if (offlineSnackbar != null) {
            binding.reconnectingOverlay.setVisible(false)
            viewModel.currentSnackbarState = null
            offlineSnackbar?.x()
            offlineSnackbar = null
        }
    }

    /**
     * The transformer and the pager setup run in a block posted to the pager, so they execute
     * after the current main-thread work. The adapter itself is created immediately.
     */
    fun setupViewPager() {
        fragranceAdapter = FragranceAdapter(viewModel.fragrances)
        val compositeTransformer = CompositePageTransformer()
        // The fixed part of each page offset, in pixels: the horizontal margin minus the image
        // offset dimension.
        val fragranceImageMargin = resources.getDimension(DeviceControlR.dimen.device_control_margin_horizontal) -
                resources.getDimension(DeviceControlR.dimen.device_control_fragrance_image_offset)

        binding.fragrancePager.post {
            // Runs for every page on each scroll. Position 0 is the centred page and ±1 are its
            // neighbours; each page is shifted toward the centre so the neighbours sit closer to
            // it.
            compositeTransformer.addTransformer { page, position ->
                val firstBay = viewModel.device.get()?.activeBay ?: DeviceBayType.FIRST_BAY
                // Pages whose tag is not a DeviceBayType are treated as FIRST_BAY.
                val pageBay = page.tag as? DeviceBayType ?: DeviceBayType.FIRST_BAY

                // The off scale applies only to non-active bays whose fragrance image is visible;
                // empty-image pages and the active bay use the on scale. getFraction with base 1
                // returns the fraction unchanged.
                val scale = if (pageBay != firstBay && page.findViewById<ImageView>(DeviceControlR.id.fragrance_image).visibility == View.VISIBLE) {
                    resources.getFraction(DeviceControlR.fraction.fragrance_image_scale_off, 1, 1)
                } else {
                    resources.getFraction(DeviceControlR.fraction.fragrance_image_scale_on, 1, 1)
                }

                // The width comes from whichever of the two image views is visible; the empty
                // placeholder is used when the fragrance image is hidden.
                var image = page.findViewById<ImageView>(DeviceControlR.id.fragrance_image)
                if (image.visibility != View.VISIBLE) {
                    image = page.findViewById(DeviceControlR.id.fragrance_image_empty)
                }

                // Example for non-mini devices: page width 1000, image width 600 and scale 0.8
                // give (1000 − 480) / 2 = 260 px of side gap. Mini devices use a fixed 0.5.
                val marginLeft = if (viewModel.device.get()?.deviceType == DeviceTypeEnum.PURA_MINI) {
                    0.5f
                } else {
                    (page.width - image.width * scale) / 2
                }

                // Example: position 1, marginLeft 260 and fragranceImageMargin 40 give −300,
                // moving the next page 300 px toward the centre; position −1 gives +300.
                val myOffset = position * -(marginLeft + fragranceImageMargin)
                // This cast expects each page to sit two levels below the ViewPager2; any other
                // hierarchy throws ClassCastException.
                val viewPager = page.parent.parent as ViewPager2
                // When ahc.B returns LAYOUT_DIRECTION_RTL the offset is negated, because pages
                // follow each other in the opposite horizontal direction. Vertical pagers use
                // translationY.
                if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                    if (ahc.B(viewPager) == View.LAYOUT_DIRECTION_RTL) {
                        page.translationX = -myOffset
                    } else {
                        page.translationX = myOffset
                    }
                } else {
                    page.translationY = myOffset
                }
            }

            binding.fragrancePager.apply {
                adapter = fragranceAdapter
                // Up to three pages on each side stay built, and disabling clipping lets the
                // translated neighbours draw outside their own bounds.
                offscreenPageLimit = 3
                clipToPadding = false
                clipChildren = false
                setPageTransformer(compositeTransformer)

                // Set initial page to location of device type
                val deviceBayIndex = (viewModel.selectedBayType.getNonNull().ordinal - 1).coerceAtLeast(0)
                // The initial jump is not animated, and the page callback is registered only
                // afterwards, so this jump does not pass through it.
                setCurrentItem(deviceBayIndex, false)
                registerOnPageChangeCallback(pageChangeCallback)
            }
        }
    }

    override fun onBayClicked(bayType: DeviceBayType) {
        viewModel.selectBay(bayType)
    }

    /**
     * If there is no presenter, the click does nothing.
     */
    private fun onFragranceUnknownClicked(view: View) {
        presenter?.let {
            val deviceId: String = viewModel.device.getNonNull().deviceId
            val selectedBayType = viewModel.selectedBayType.getNonNull()
            it.navigateToUnknownFragrance(deviceId, selectedBayType, NavigationAnimation.ANIM_SLIDE_VERTICAL)
        }
    }

    private fun onReconnectClicked(view: View) {
        presenter?.navigateToReconnect()
    }

    /**
     * Stopping and then starting restarts the device update stream after a timeout.
     */
    private fun onWebsocketRetryClicked(view: View) {
        viewModel.stopDeviceUpdates()
        viewModel.startDeviceUpdates()
    }

    /**
     * Retries the conflicting timer with the device id, bay and duration carried by the exception.
     */
    fun onReplaceTimerConfirmed(exception: TimerConflictException) {
        val timer = exception.timer
        viewModel.startTimer(
            timer.deviceId,
            timer.bayType,
            timer.duration,
            true
        )
    }

    /**
     * A status of the same type as the current one is skipped when no snackbar is held or when the
     * held snackbar's K() returns true. Example: a repeated DEVICE_RECONNECTING while K() is false
     * builds a new snackbar.
     */
    fun showDeviceControlSnackbar(status: DeviceSnackbarState) {
        if (status.type == viewModel.currentSnackbarState?.type
            && (offlineSnackbar == null || offlineSnackbar?.K() == true)
        ) {
            return
        }

        // The new instance replaces the reference; the previously held snackbar is not touched
        // here.
        offlineSnackbar =
            Snackbar.make(
                binding.root,
                DeviceControlR.string.snackbar_diffuser_offline,
                if (status.isIndefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
            ).apply {
                // The view from G() takes the status background colour. Its built-in text is made
                // INVISIBLE, so the custom layout added at index 0 is what shows.
                G().setBackgroundColor(status.backgroundColor)
                (G().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)).visibility =
                    View.INVISIBLE
                // Inflated with a null parent, so layout params declared on the layout root are
                // not applied.
                val view = layoutInflater.inflate(status.layoutRes, null)

                // Reconnecting shows the overlay without a click action. The three other listed
                // types hide it and attach their click handler, and unlisted types leave the
                // overlay as it is.
                when (status.type) {
                    DeviceConnectionStatus.UNKNOWN_FRAGRANCE -> {
                        binding.reconnectingOverlay.setVisible(false)
                        view.setOnClickListener { onFragranceUnknownClicked(it) }
                    }
                    DeviceConnectionStatus.DEVICE_DISCONNECTED -> {
                        binding.reconnectingOverlay.setVisible(false)
                        view.setOnClickListener { onReconnectClicked(it) }
                    }
                    DeviceConnectionStatus.DEVICE_RECONNECTING -> {
                        binding.reconnectingOverlay.setVisible(true)
                    }
                    DeviceConnectionStatus.WEBSOCKET_TIMED_OUT -> {
                        binding.reconnectingOverlay.setVisible(false)
                        view.setOnClickListener { onWebsocketRetryClicked(it) }
                    }
                    else -> Unit
                }

                (G() as ViewGroup).addView(view, 0)

                // The Behavior's J override returns false for every child view.
                setBehavior(
                    object : BaseTransientBottomBar.Behavior() {
                        override fun J(child: View): Boolean {
                            return false
                        }
                    }
                )
                X()
            }

        // Recorded last, so that the next call compares its type against this status.
        viewModel.currentSnackbarState = status
    }

    /**
     * Shown on parentFragmentManager with RK_AWAY_MODE_ACTIVE. Its REJECT result is handled in
     * onCreate and navigates to away mode.
     */
    fun showAwayModeDialog() {
        CustomDialog.newInstance(
            CustomDialogArgs(
                getString(DeviceControlR.string.dialog_away_mode_active_title),
                getString(DeviceControlR.string.dialog_away_mode_active_message),
                getString(R.string.global_got_it),
                getString(DeviceControlR.string.dialog_away_mode_active_button_secondary),
                RK_AWAY_MODE_ACTIVE
            )
        ).show(parentFragmentManager, CustomDialog::class.java.simpleName)
    }

    fun onDiffuserOffline() {
        CustomDialogWithIcon.newInstance(
            CustomDialogWithIconArgs(
                getString(R.string.global_oops),
                getString(DeviceControlR.string.dialog_diffuser_offline_message),
                DeviceControlR.drawable.ic_cross_black_outlined,
                getString(R.string.global_ok)
            )
        ).show(childFragmentManager, CustomDialogWithIcon::class.java.simpleName)
    }

    /**
     * The result callback is set up before the dialog is shown. Inside it, pj4.c is called with
     * the same key before the result is read.
     */
    fun showTimerOverlapDialog(b: TimerConflictException) {
        pj4.e(
            this,
            RK_TIMER_OVERLAPS_SCHEDULE
        ) { _, result ->
            pj4.c(this, RK_TIMER_OVERLAPS_SCHEDULE)

            // API 33 and later use the typed lookup; older versions cast. Anything that is not a
            // DialogResult becomes null and falls to the else branch.
            val response = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.getParcelable(
                    "com.daldevio.android.data.result",
                    DialogResult::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                result.getParcelable<Parcelable>(
                    "com.daldevio.android.data.result"
                ) as? DialogResult
            }

            when (response) {
                DialogResult.CONFIRM -> onReplaceTimerConfirmed(b)

                // REJECT reopens the timer sheet with the conflicting timer's values, unless
                // childFragmentManager.l0 returns a fragment for the sheet's tag.
                DialogResult.REJECT -> {
                    val hasDialog = childFragmentManager
                        .l0(TimerBottomSheetDialogFragment::class.java.simpleName) != null

                    if (!hasDialog) {

                        val timer = b.timer
                        showTimerBottomSheet(
                            TimerDialogArgs(
                                timer.deviceId,
                                timer.bayType,
                                timer.duration
                            )
                        )
                    }
                }

                else -> Unit
            }
        }

        // The message depends on whether the overlapping schedule is active or upcoming.
        val messageId = if (b.isActive) {
            DeviceControlR.string.dialog_overlap_with_schedule_active_message
        } else {
            DeviceControlR.string.dialog_overlap_with_schedule_upcoming_message
        }

        CustomDialog.newInstance(
            CustomDialogArgs(
                getString(DeviceControlR.string.dialog_overlap_with_schedule_title),
                getString(messageId),
                getString(DeviceControlR.string.dialog_overlap_with_schedule_active_button_primary),
                getString(R.string.global_go_back),
                RK_TIMER_OVERLAPS_SCHEDULE,
            )
        ).show(parentFragmentManager, CustomDialog::class.java.simpleName)
    }

    /**
     * The result is handled by the RK_TURN_OFF_SCHEDULE callback set up in onCreate.
     */
    fun promptTurnOffSchedule() {
        CustomDialog.newInstance(
            CustomDialogArgs(
                getString(DeviceControlR.string.dialog_schedule_active_title),
                getString(DeviceControlR.string.dialog_schedule_active_message_turn_off),
                getString(DeviceControlR.string.dialog_schedule_active_button_primary_turn_off),
                getString(R.string.global_cancel),
                RK_TURN_OFF_SCHEDULE
            )
        ).show(parentFragmentManager, CustomDialog::class.java.simpleName)
    }

    fun onAlwaysOnConflict() {
        pj4.e(
            this,
            RK_ALWAYS_ON_CONFLICT_WITH_SCHEDULE
        ) { _, result ->
            pj4.c(this, RK_ALWAYS_ON_CONFLICT_WITH_SCHEDULE)

            val response = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.getParcelable(
                    "com.daldevio.android.data.result",
                    DialogResult::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                result.getParcelable<Parcelable>(
                    "com.daldevio.android.data.result"
                ) as? DialogResult
            }

            if (response == DialogResult.CONFIRM) {

                // If the active bay is FIRST_BAY the toggle targets SECOND_BAY; any other active
                // bay makes it target FIRST_BAY.
                val currentSelectedBay = viewModel.device.getNonNull().activeBay
                val defaultAction = DeviceBayType.FIRST_BAY

                val action = if (currentSelectedBay == defaultAction)
                    DeviceBayType.SECOND_BAY
                else
                    defaultAction

                viewModel.toggleBay(action, true)
            }
        }

        CustomDialog.newInstance(
            CustomDialogArgs(
                getString(DeviceControlR.string.dialog_schedule_active_title),
                getString(DeviceControlR.string.dialog_schedule_active_message_always_on),
                getString(DeviceControlR.string.dialog_schedule_active_button_primary_start_always_on),
                getString(R.string.global_cancel),
                RK_ALWAYS_ON_CONFLICT_WITH_SCHEDULE
            )
        ).show(parentFragmentManager, CustomDialog::class.java.simpleName)
    }

    /**
     * All fragrance-change navigation goes through here. With no presenter it does nothing.
     */
    fun changeFragrance(deviceId: String, bayType: DeviceBayType) {
        presenter?.let {
            it.navigateToChangeFragrance(deviceId, bayType, NavigationAnimation.ANIM_SLIDE_VERTICAL)
        }
    }

    /**
     * Takes the device id from the view model's device, whereas onChangeFragranceClicked uses the
     * entity passed in.
     */
    override fun onSwapFragranceClicked(bayType: DeviceBayType) {
        changeFragrance(viewModel.device.getNonNull().deviceId, bayType)
    }

    override fun onChangeFragranceClicked(bayType: DeviceBayType, device: DeviceEntity) {
        changeFragrance(device.deviceId, bayType)
    }

    override fun onBayToggleClicked(bayType: DeviceBayType) {
        viewModel.toggleBay(bayType, false)
    }

    /**
     * The analytics event is logged before navigation, even when the presenter is null.
     */
    override fun onScheduleClicked(bayType: DeviceBayType) {
        val deviceId: String = viewModel.device.getNonNull().deviceId
        viewModel.analyticsRepository.logEvent(
            ScheduleButtonClicked(deviceId, ScheduleButtonPlace.DEVICE_CONTROL)
        )

        presenter?.let {
            it.navigateToSchedule(deviceId, bayType, NavigationAnimation.ANIM_SLIDE_VERTICAL)
        }
    }

    /**
     * If the bay or its fragrance is missing, no dialog is shown.
     */
    override fun onFragranceDetailsClicked(bayType: DeviceBayType) {
        viewModel.device.getNonNull().bays[bayType]?.fragrance?.let {
            FragranceDetailDialog.newInstance(it)
                .show(childFragmentManager, FragranceDetailDialog::class.java.simpleName)
        }
    }

    /**
     * The callbacks handed to pj4.e here are set up once per fragment instance, before any view
     * exists.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pj4.e(
            this,
            RK_WEARING_TIME
        ) { _, bundle ->
            val deviceId = bundle.getString("com.daldevio.wearing_time_info.device_id")!!

            // A missing device id or bay type in the result bundle throws NullPointerException
            // from the !! checks.
            val deviceBayType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(
                    "com.daldevio.wearing_time_info.bay_type",
                    DeviceBayType::class.java
                )!!
            } else {
                (bundle.getParcelable<Parcelable>(
                    "com.daldevio.wearing_time_info.bay_type"
                ) as? DeviceBayType)!!
            }

            changeFragrance(deviceId, deviceBayType)
        }


        pj4.e(
            this,
            RK_TURN_OFF_SCHEDULE
        ) { _, result ->
            val response = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.getParcelable(
                    "com.daldevio.android.data.result",
                    DialogResult::class.java
                )
            } else {
                result.getParcelable<Parcelable>(
                    "com.daldevio.android.data.result"
                ) as? DialogResult
            }

            when (response) {
                // Confirming toggles whichever bay is currently active, passing true.
                DialogResult.CONFIRM -> {
                    val deviceType = viewModel.device.getNonNull().activeBay
                    viewModel.toggleBay(deviceType, true)
                }
                else -> Unit
            }
        }

        pj4.e(
            this,
            RK_AWAY_MODE_ACTIVE
        ) { _, result ->
            val response = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.getParcelable(
                    "com.daldevio.android.data.result",
                    DialogResult::class.java
                )
            } else {
                result.getParcelable<Parcelable>(
                    "com.daldevio.android.data.result"
                ) as? DialogResult
            }

            when (response) {
                // REJECT navigates to away mode for the selected bay, which can differ from the
                // active bay.
                DialogResult.REJECT -> {
                    presenter?.let {
                        val deviceId: String = viewModel.device.getNonNull().deviceId
                        val selectedBayType = viewModel.selectedBayType.getNonNull()
                        it.navigateToAwayMode(deviceId, selectedBayType, NavigationAnimation.ANIM_SLIDE_VERTICAL)
                    }
                }
                else -> Unit
            }
        }

        // Proceeds only when the bundle holds an "error" int other than −1. Example: {"error": 3}
        // shows the error dialog, while {"error": −1} returns early.
        pj4.e(this, "com.daldevio.request_key.swap_fragrance") { _, bundle ->
            if (bundle.isEmpty || !bundle.containsKey("error") || bundle.getInt("error", -1) == -1) return@e

            val fragment = FragranceSwapErrorDialog.newInstance(
                getString(DeviceControlR.string.dialog_fragrance_swap_error_dialog_title),
                getString(DeviceControlR.string.dialog_fragrance_swap_error_dialog_message)
            )

            // A new callback is set up for each error, and it captures this swap bundle. When
            // fired with the matching key, it opens the change-fragrance screen for the swap's
            // device and bay, then calls pj4.b with that key.
            pj4.e(
                this,
                "com.daldevio.android.result.callback"
            ) { requestKey, _ ->
                if (requestKey == "com.daldevio.android.result.callback") {
                    // Device and bay come from the original swap request
                    val deviceId = bundle.getString("deviceId")
                    // If the device id or bay is missing from the swap bundle, no navigation
                    // happens.
                    val bayType = bundle.getParcelable<DeviceBayType>("bayType")
                    if (deviceId != null && bayType != null) {
                        changeFragrance(deviceId, bayType)
                    }
                    pj4.b(this, "com.daldevio.android.result.callback")
                }
            }

            fragment.show(
                parentFragmentManager,
                FragranceSwapErrorDialog::class.java.simpleName
            )
        }
    }

    /**
     * On exit transitions only, the held snackbar's x() is called; the reference itself is kept.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (!enter) {
            offlineSnackbar?.x()
        }

        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Wiring the binding's viewModel, navigator and lifecycleOwner lets the layout bind data
        // and route clicks to this fragment.
        binding = FragmentDeviceControlBinding.inflate(inflater)
        binding.viewModel = viewModel
        binding.navigator = this
        binding.lifecycleOwner = viewLifecycleOwner
        binding.intensityComposeView.setContent {
            AppTheme {
                // The level is clamped to the configured list: index = min(level − 1, size − 1).
                // With five levels, level 7 maps to index 4 and level 2 to index 1, and that
                // entry's mapped value is sent.
                IntensitySelector(viewModel) { level ->
                    val index = Math.min(
                        level - 1,
                        FeatureFlags.Remote.puralastFragranceIntensityConfig.sortedIntensityLevels.size - 1
                    )
                    val mappedIntensityValue = FeatureFlags.Remote.puralastFragranceIntensityConfig
                        .sortedIntensityLevels[index].mappedIntensityValue
                    setFragranceIntensity(mappedIntensityValue)
                }
            }
        }
        return binding.root
    }

    /**
     * Unregisters and disposes before super, while the binding is still usable.
     */
    override fun onDestroyView() {
        binding.fragrancePager.unregisterOnPageChangeCallback(pageChangeCallback)

        intensityDisposable?.dispose()

        super.onDestroyView()
    }

    /**
     * Refreshes on every resume, including returns from the screens this fragment navigates to.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refresh(true)
    }

    /**
     * Device updates run only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        viewModel.startDeviceUpdates()
    }

    override fun onStop() {
        viewModel.stopDeviceUpdates()
        super.onStop()
    }

    /**
     * setupViewPager must run before observeViewModel, because the observers use fragranceAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViewPager()

        observeViewModel()

        // Each touch on the swipe layout asks the scroll container's parents not to intercept it.
        binding.swipeDismissLayout.setOnTouchEventListener {
            binding.scrollContainer.requestDisallowInterceptTouchEvent(true)
        }

        // A completed swipe-to-dismiss calls parentFragmentManager.g1().
        binding.swipeDismissLayout.setOnSwipeToDismissListener {
            parentFragmentManager.g1()
        }

        setupIntensitySlider()
    }

    /**
     * Progress changes pass through j0 with a 50 ms argument. The raw progress value then goes to
     * setFragranceIntensity without the level mapping the Compose selector applies.
     */
    fun setupIntensitySlider() {
        intensityDisposable = binding.intensityBar.progressChanges()
            .j0(50L, TimeUnit.MILLISECONDS)
            .b0 { rawValue ->
                setFragranceIntensity(rawValue)
            }
    }

    /**
     * The sheet's class-name tag is the same tag the REJECT branch of showTimerOverlapDialog looks
     * up.
     */
    fun showTimerBottomSheet(args: TimerDialogArgs) {
        TimerBottomSheetDialogFragment.newInstance(args)
            .show(
                childFragmentManager,
                TimerBottomSheetDialogFragment::class.java.simpleName
            )
    }

    /**
     * Opens only when shouldShowWearingTimeInfo allows it. The RK_WEARING_TIME key routes the
     * result to the onCreate callback.
     */
    override fun onWearingTimeClicked(bayType: DeviceBayType, device: DeviceEntity) {
        if (viewModel.shouldShowWearingTimeInfo()) {
            val args = WearingTimeInfoDialogArgs(
                device.deviceId,
                bayType,
                RK_WEARING_TIME
            )
            WearingTimeInfoBottomSheetDialog.newInstance(args)
                .show(
                    parentFragmentManager,
                    WearingTimeInfoBottomSheetDialog::class.java.simpleName
                )
        }
    }

    /**
     * Empty; view setup happens in onCreateView and onViewCreated.
     */
    override fun initView() {
        // no-op
    }
}
