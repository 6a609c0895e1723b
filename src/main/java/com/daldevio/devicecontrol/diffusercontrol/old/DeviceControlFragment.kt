/*
 * Runs the control screen for one diffuser. It binds a view model to the layout and shows each
 * fragrance bay as a page in a ViewPager2, with the neighbouring pages peeking in at the sides.
 * Events from the view model reach the observers set up in observeViewModel and become snackbars,
 * dialogs and navigation. User taps arrive through the DeviceControlListener callbacks and go back
 * to the view model or the navigator. Dialogs answer through fragment results keyed by the RK_
 * constants. setupViewPager has to run before observeViewModel, because the fragrance observer
 * uses the adapter that setupViewPager creates.
 */
package com.daldevio.devicecontrol.diffusercontrol.old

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
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.clearFragmentResult
import androidx.fragment.app.clearFragmentResultListener
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.BaseTransientBottomBar.Behavior
import com.google.android.material.snackbar.Snackbar
import com.daldevio.base.R
import com.daldevio.base.analytics.ScheduleButtonClicked
import com.daldevio.base.analytics.ScheduleButtonPlace
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.getNonNull
import com.daldevio.baseui.dialog.CustomDialog
import com.daldevio.baseui.dialog.CustomDialogWithIcon
import com.daldevio.baseui.dialog.smartvialdetection.NewFragranceDetectedDialogFragment
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.datasources.entity.TimerConflictException
import com.daldevio.devicecontrol.dialog.FragranceSwapErrorDialog
import com.daldevio.devicecontrol.fragrancedetail.FragranceDetailDialog
import com.daldevio.devicecontrol.timer.TimerBottomSheetDialogFragment
import com.daldevio.devicecontrol.wearingtimeinfo.WearingTimeInfoBottomSheetDialog
import kotlin.math.max
import kotlin.math.min
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnimationType
import unnamed.AppTheme
import unnamed.CustomDialogArgs
import unnamed.CustomDialogWithIconArgs
import unnamed.DeviceControlArgs
import com.daldevio.base.R.dimen as DeviceControlDimens
import unnamed.DeviceControlFractions
import com.daldevio.base.R.id as DeviceControlIds
import unnamed.DeviceControlListener
import unnamed.DeviceControlNavigator
import com.daldevio.base.R.string as DeviceControlStrings
import unnamed.DeviceControlViewModel
import unnamed.DeviceModel
import unnamed.Dialog
import unnamed.DialogResult
import unnamed.DialogWithIconResult
import unnamed.DiffuserDevice
import unnamed.FragmentDeviceControlBinding
import unnamed.FragrancePagerAdapter
import com.daldevio.base.R.drawable as IconDrawables
import unnamed.IconSize
import unnamed.InfoEntity
import unnamed.InfoEntityType
import unnamed.IntensityControl
import unnamed.IntensityLevel
import unnamed.NewFragranceDetectedArgs
import unnamed.SmartVialData
import com.daldevio.base.R.id as SnackbarIds
import unnamed.TimerDialogArgs
import unnamed.WearingTimeInfoArgs
import unnamed.toggleVisibility
import unnamed.wy3

/**
 * The fragment is its own DeviceControlListener. The binding receives this instance in
 * onCreateView, so layout clicks end up in the override methods below.
 */
class DeviceControlFragment :
    BaseParentFragment<DeviceControlViewModel, DeviceControlNavigator>(),
    DeviceControlListener {

    /**
     * Set in onCreateView and used by almost every method after that. Touching it before the view
     * exists would throw, because the property is lateinit.
     */
    private lateinit var binding: FragmentDeviceControlBinding
    /**
     * Created synchronously at the start of setupViewPager, outside the posted block. The
     * fragrancesChangedEvent observer can therefore use it once onViewCreated has run.
     */
    private lateinit var fragranceAdapter: FragrancePagerAdapter
    private var disposable: wy3? = null

    private val viewModelDelegate: DeviceControlViewModel by viewModel()

    /**
     * Holds the snackbar shown most recently. showDeviceControlSnackbar checks it to skip repeats,
     * onCreateAnimation dismisses it on exit, and dismissOfflineSnackbar clears it back to null.
     */
    private var snackbar: Snackbar? = null

    /**
     * Gives the Koin-provided view model to the base class and to every call site in this
     * fragment.
     */
    override fun getViewModel(): DeviceControlViewModel = viewModelDelegate

    /**
     * Every route to the fragrance swap screen passes through here, so each one uses the same
     * vertical slide animation.
     */
    private fun navigateToFragranceSwap(deviceId: String, bayType: DiffuserBayType) {
        getNavigator()?.openFragranceSwap(deviceId, bayType, AnimationType.ANIM_SLIDE_VERTICAL)
    }

    /**
     * Builds the pager adapter at once. The page transformer, adapter attachment and page-change
     * callback are all set up later, on the pager's message queue.
     */
    private fun setupViewPager() {
        // The adapter receives the view model's fragrances list. Later changes to that list are
        // reported through fragrancesChangedEvent, not through the adapter itself.
        fragranceAdapter = FragrancePagerAdapter(getViewModel().fragrances)

        val compositeTransformer = CompositePageTransformer()
        // The horizontal gap used when shifting pages. For example, a 24 px margin minus an 8 px
        // image offset gives 16 px, which is added to the side padding at every step of position.
        val margin =
            resources.getDimension(DeviceControlDimens.device_control_margin_horizontal) -
                resources.getDimension(DeviceControlDimens.device_control_fragrance_image_offset)

        // The block runs later on the view's queue rather than inside onViewCreated. That is why
        // the transformer, adapter and callback are only attached after this method has returned.
        binding.fragranceViewPager.post {
            // Pulls the neighbouring pages towards the current one so that they peek in at the sides.
            compositeTransformer.addTransformer { page, position ->
                val deviceControlType =
                    getViewModel().device.get()
                        ?.activeBay ?: DiffuserBayType.FIRST_BAY
                // Each page is expected to carry its bay as its tag. A page without a usable tag
                // is treated as FIRST_BAY.
                val defaultBay = page.tag as? DiffuserBayType
                val diffuserBayType = defaultBay ?: DiffuserBayType.FIRST_BAY
                var imageView = page.findViewById<ImageView>(DeviceControlIds.fragrance_image)
                // A visible fragrance image on a bay that is not active gets the scale_off
                // fraction. An active bay, or a page whose image is hidden, gets scale_on.
                val scale =
                    if (diffuserBayType != deviceControlType &&
                        imageView.isVisible
                    ) {
                        resources.getFraction(DeviceControlFractions.fragrance_image_scale_off, 1, 1)
                    } else {
                        resources.getFraction(DeviceControlFractions.fragrance_image_scale_on, 1, 1)
                    }
                // When the fragrance image is hidden, the empty placeholder image is measured
                // instead. The whole page then becomes a button that opens the add flow for the
                // view model's selected bay, not for the bay shown on this page.
                if (!imageView.isVisible) {
                    imageView =
                        page.findViewById(DeviceControlIds.fragrance_image_empty)
                    page.setOnClickListener {
                        getViewModel().selectedBay.get()?.let {
                            onAddFragranceClicked(it)
                        }
                    }
                } else page.setOnClickListener {}

                // Example of the side padding: with a page width of 300, an image width of 200 and
                // a scale of 0.8, it is (300 - 160) / 2 = 70. With a 16 px margin, the page at
                // position 1 moves by -86 px. A PURA_MINI device uses a fixed 0.5 instead.
                val sidePadding =
                    when (getViewModel().device.get()?.model == DeviceModel.PURA_MINI) {
                        true -> 0.5f
                        false -> (page.width - imageView.width * scale) / 2
                    }
                // ViewPager2 keeps its pages inside an internal RecyclerView, so the grandparent
                // of a page is the pager itself.
                val pageViewPager = (page.parent.parent as ViewPager2)
                val offset = position * -(sidePadding + margin)

                if (pageViewPager.orientation ==
                    ViewPager2.ORIENTATION_HORIZONTAL
                ) {
                    // In right-to-left layouts the sign is flipped, so neighbouring pages still
                    // move toward the current page.
                    if (ViewCompat.getLayoutDirection(pageViewPager) ==
                        ViewCompat.LAYOUT_DIRECTION_RTL
                    ) {
                        page.translationX = -offset
                    } else {
                        page.translationX = offset
                    }
                } else {
                    page.translationY = offset
                }
            }
            binding.fragranceViewPager.let {
                it.adapter = fragranceAdapter
                // Keeping three pages on each side laid out, and switching off clipping, lets the
                // shifted neighbours stay drawn outside the pager's bounds.
                it.offscreenPageLimit = 3
                it.clipToPadding = false
                it.clipChildren = false
                it.setPageTransformer(compositeTransformer)
                // The start page is one less than the selected bay's ordinal, clamped at zero.
                // Ordinal 2 opens page 1, while ordinals 0 and 1 both open page 0. The false
                // argument skips the scroll animation.
                it.setCurrentItem(
                    max(getViewModel().selectedBay.getNonNull().ordinal - 1, 0),
                    false,
                )
                // The callback is registered only after the initial setCurrentItem, so that first
                // jump is made before onBayPageSelected is listening.
                it.registerOnPageChangeCallback(pageChangeCallback)
            }
        }
    }

    /**
     * Each observer is tied to viewLifecycleOwner, so it stops receiving events once the view is
     * destroyed. It is registered again when a new view is created.
     */
    private fun observeViewModel() {
        getViewModel().pagerUpdateEvent.observe(
            viewLifecycleOwner,
            Observer {
                // Users should not be able to swipe on a mini device.
                binding.fragranceViewPager.post {
                    binding.fragranceViewPager.isUserInputEnabled =
                        getViewModel()
                            .device
                            .get()
                            ?.model != DeviceModel.PURA_MINI
                }
                // This runs on the main thread 190 ms after the event. By then the input toggle
                // posted above has been queued ahead of it.
                Handler(Looper.getMainLooper()).postDelayed({
                    binding.fragranceViewPager.h()
                }, 190L)
            },
        )

        getViewModel().fragrancesChangedEvent.observe(
            viewLifecycleOwner,
            Observer {
                // If the fragment is not attached to an activity, nothing is refreshed. Otherwise
                // every item from 0 to the current size of the list is rebound.
                activity?.runOnUiThread {
                    fragranceAdapter.notifyItemRangeChanged(0, getViewModel().fragrances.size)
                }
            },
        )

        getViewModel().infoEntityEvent.observe(
            viewLifecycleOwner,
            Observer {
                showDeviceControlSnackbar(it)
            },
        )

        getViewModel().dismissSnackbarEvent.observe(
            viewLifecycleOwner,
            Observer {
                dismissOfflineSnackbar()
            },
        )

        getViewModel().timerDialogEvent.observe(
            viewLifecycleOwner,
            Observer {
                showTimerDialog(it)
            },
        )

        getViewModel().timerConflictEvent.observe(
            viewLifecycleOwner,
            Observer {
                showTimerOverlapsScheduleDialog(it)
            },
        )

        getViewModel().promptEvent.observe(
            viewLifecycleOwner,
            Observer {
                // Only these three prompts lead to a dialog. Any other Dialog value is ignored
                // here.
                when (it) {
                    Dialog.TURN_OFF_SCHEDULE -> showTurnOffScheduleDialog()
                    Dialog.AWAY_MODE_ACTIVE -> showAwayModeActiveDialog()
                    Dialog.ALWAYS_ON_INTERRUPTS_ACTIVE_SCHEDULE -> showAlwaysOnConflictDialog()
                    else -> {}
                }
            },
        )

        getViewModel().deviceOfflineEvent.observe(
            viewLifecycleOwner,
            Observer {
                showReconnectOfflineDeviceDialog()
            },
        )

        getViewModel().smartVialDetectedEvent.observe(
            viewLifecycleOwner,
            Observer {
                showNewFragranceDetectedDialog(it)
            },
        )
    }

    /**
     * This is kept as a field so that onDestroyView can unregister the same instance that
     * setupViewPager registered.
     */
    private val pageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The page index goes straight to the view model, which maps it to a bay.
                getViewModel().onBayPageSelected(position)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent. The fragment manager attaches the returned root view itself.
        binding = FragmentDeviceControlBinding.inflate(inflater)
        binding.setViewModel(getViewModel())
        binding.setListener(this)
        binding.lifecycleOwner = viewLifecycleOwner

        binding.intensityComposeView.setContent {
            AppTheme {
                // The level reported by the compose control is treated as one-based, so level 1
                // selects IntensityLevel.entries[0]. The change still has to pass the check in
                // changeIntensity.
                IntensityControl(getViewModel()) { level: Int ->
                    changeIntensity(IntensityLevel.entries[min(level - 1, IntensityLevel.entries.size)])
                }
            }
        }
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        observeViewModel()

        // Each touch on the dismiss layout asks the scroll container not to intercept the current
        // gesture, so a vertical swipe reaches the dismiss layout instead of scrolling the
        // content.
        binding.swipeToDismissLayout.setOnTouchEventListener {
            binding.scrollContainer.requestDisallowInterceptTouchEvent(true)
        }

        // A completed swipe pops the parent's back stack, which closes this screen.
        binding.swipeToDismissLayout.setOnSwipeToDismissListener {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onStart() {
        super.onStart()
        // Starting updates in onStart and stopping them in onStop keeps live device updates
        // running only while the screen is visible.
        getViewModel().startUpdates()
    }

    override fun onStop() {
        // Updates are stopped before super.onStop, the mirror image of onStart.
        getViewModel().stopUpdates()
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These listeners are registered on the parent fragment manager, which is where the
        // dialogs below are shown. The `!!` calls make both the device id and the bay type
        // required: a result missing either one throws.
        setFragmentResultListener(RK_WEARING_TIME) { _, args ->
            val deviceId = args.getString("com.daldevio.wearing_time_info.device_id")!!
            val bayType = args.parcelableWithBundle<DiffuserBayType>("com.daldevio.wearing_time_info.bay_type")!!
            navigateToFragranceSwap(deviceId, bayType)
        }

        setFragmentResultListener(RK_TURN_OFF_SCHEDULE) { _, args ->
            val result = args.parcelableWithBundle<DialogResult>("com.daldevio.android.data.result")
            // Only CONFIRM acts. It toggles the device's active bay with the session timer marked
            // as stopped. Any other result, or a missing one, does nothing.
            if (result == DialogResult.CONFIRM) {
                val bayType = getViewModel().device.getNonNull().activeBay
                getViewModel().toggleBay(bayType, sessionTimerStopped = true)
            }
        }

        setFragmentResultListener(RK_AWAY_MODE_ACTIVE) { _, args ->
            val result = args.parcelableWithBundle<DialogResult>("com.daldevio.android.data.result")
            // Only a REJECT result opens the away mode screen, for the current device and the
            // selected bay.
            if (result == DialogResult.REJECT) {
                getNavigator()?.openAwayMode(
                    getViewModel().device.getNonNull().id,
                    getViewModel().selectedBay.getNonNull(),
                    AnimationType.ANIM_SLIDE_VERTICAL,
                )
            }
        }

        setFragmentResultListener("com.daldevio.request_key.swap_fragrance") { _, args ->
            if (args.isEmpty.not() && args.containsKey("error") && args.getInt("error", -1) != -1) {
                val dialog =
                    FragranceSwapErrorDialog.newInstance(
                        getString(DeviceControlStrings.dialog_fragrance_swap_error_dialog_title),
                        getString(DeviceControlStrings.dialog_fragrance_swap_error_dialog_message),
                    )
                // A nested listener is registered each time an error arrives. It captures the
                // outer args, so the swap is retried with the deviceId and bayType carried in the
                // original error result, not in the callback result.
                setFragmentResultListener("com.daldevio.android.result.callback") { requestKey, _ ->
                    when (requestKey) {
                        "com.daldevio.android.result.callback" -> {
                            val deviceId = args.getString("deviceId")
                            @Suppress("DEPRECATION")
                            val bayType = args.getParcelable<DiffuserBayType>("bayType")
                            if (deviceId != null && bayType != null) {
                                navigateToFragranceSwap(deviceId, bayType)
                            }
                            // The stored callback result is cleared after it is handled, so it is
                            // not delivered to this key again.
                            clearFragmentResult("com.daldevio.android.result.callback")
                        }
                    }
                }
                dialog.show(parentFragmentManager, FragranceSwapErrorDialog::class.java.simpleName)
            }
        }

        // The user chose to reconnect the offline device.
        setFragmentResultListener(RK_RECONNECT_OFFLINE_DEVICE) { _, args ->
            if (args.parcelableWithBundle<DialogWithIconResult>("com.daldevio.android.data.result") ==
                DialogWithIconResult.FILLED_BUTTON_PRESSED
            ) {
                // The reconnecting overlay is hidden before the reconnect screen is opened.
                // Dismissing the dialog leaves the screen as it is.
                toggleVisibility(binding.reconnectingOverlay, false)
                getNavigator()?.openReconnectDevice()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the screens and dialogs this fragment
        // opens, with the flag set to true.
        getViewModel().refresh(true)
    }

    override fun onDestroyView() {
        // The callback is unregistered here because the pager belongs to the view being destroyed.
        // A new view registers it again in setupViewPager.
        binding.fragranceViewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onCreateAnimation(
        transit: Int,
        enter: Boolean,
        nextAnim: Int,
    ): Animation? {
        // When an exit animation is created, the current snackbar is dismissed. Otherwise it would
        // stay attached to the root view of a leaving screen. The default animation is still
        // returned.
        if (enter.not()) snackbar?.dismiss()
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onMoreClicked() = Unit

    private fun showDeviceControlSnackbar(infoEntity: InfoEntity) {
        // The method returns early when the entity's type equals the view model's current one and
        // snackbar?.K() is not false. A null snackbar makes the safe call null, which also passes
        // this test.
        if (infoEntity.type == getViewModel().currentInfoEntity?.type && snackbar?.K() != false) return
        // The standard snackbar supplies the container, background colour and duration. Indefinite
        // entities stay until they are dismissed, while the others use LENGTH_LONG.
        val diffuserImage =
            Snackbar.make(
                binding.root,
                DeviceControlStrings.snackbar_diffuser_offline,
                if (infoEntity.isIndefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG,
            )
        diffuserImage.view.setBackgroundColor(infoEntity.backgroundColor)
        val snackbarText = diffuserImage.view.findViewById<TextView>(SnackbarIds.snackbar_text)
        // INVISIBLE hides the default text but keeps its space in the layout, underneath the
        // custom layout added below.
        snackbarText.visibility = View.INVISIBLE

        // With a null root, the layout_ attributes on the root of the inflated layout are ignored.
        val snackbarLayout = layoutInflater.inflate(infoEntity.layoutRes, null)
        when (infoEntity.type) {
            InfoEntityType.DEVICE_DISCONNECTED -> {
                toggleVisibility(binding.reconnectingOverlay, false)

                snackbarLayout.setOnClickListener {
                    getNavigator()?.openReconnectDevice()
                }
            }
            InfoEntityType.WEBSOCKET_TIMED_OUT -> {
                toggleVisibility(binding.reconnectingOverlay, false)

                snackbarLayout.setOnClickListener {
                    // Stopping before starting restarts the updates from scratch rather than
                    // stacking a second start.
                    getViewModel().stopUpdates()
                    getViewModel().startUpdates()
                }
            }
            InfoEntityType.UNKNOWN_FRAGRANCE -> {
                toggleVisibility(binding.reconnectingOverlay, false)

                snackbarLayout.setOnClickListener {
                    // The view model is told about the click before navigating, and the unknown
                    // fragrance screen opens for the selected bay.
                    getViewModel().onUnknownFragranceClicked()
                    getNavigator()?.let {
                        val deviceId = getViewModel().device.getNonNull().id
                        val bayType = getViewModel().selectedBay.getNonNull()
                        it.openUnknownFragrance(deviceId, bayType, AnimationType.ANIM_SLIDE_VERTICAL)
                    }
                }
            }
            // Only the reconnecting state shows the overlay. This type sets no click handler, so
            // tapping the snackbar does nothing.
            InfoEntityType.DEVICE_RECONNECTING -> {
                toggleVisibility(binding.reconnectingOverlay, true)
            }
            else -> {}
        }
        val snackbarViewGroup = diffuserImage.view as ViewGroup
        // Index 0 places the custom layout before the snackbar's own children.
        snackbarViewGroup.addView(snackbarLayout, 0)

        diffuserImage.setBehavior(
            object : Behavior() {
                // Swipe-to-dismiss is switched off, so only code can remove this snackbar.
                override fun canSwipeDismissView(child: View): Boolean = false
            },
        )

        diffuserImage.show()
        snackbar = diffuserImage
        // Storing the entity is what lets the repeat check at the top of this method recognise the
        // same type next time.
        getViewModel().updateInfoEntity(infoEntity)
    }

    private fun showNewFragranceDetectedDialog(smartVialData: SmartVialData) {
        val newFragranceDetectedDialog = NewFragranceDetectedDialogFragment::class.java.simpleName
        // Any copy of this dialog already showing under the same tag is dismissed first, so at
        // most one is visible.
        val fragmentByTag = parentFragmentManager.findFragmentByTag(newFragranceDetectedDialog) as? DialogFragment
        fragmentByTag?.dismiss()
        // A missing name or collection is passed on as an empty string rather than as null.
        val vialName = smartVialData.name ?: ""
        val vialCollection = smartVialData.collection ?: ""
        NewFragranceDetectedDialogFragment
            .newInstance(
                NewFragranceDetectedArgs(
                    refillPercentage = smartVialData.fillLevel.value,
                    vialName = vialName,
                    vialCollection = vialCollection,
                ),
            ).show(parentFragmentManager, newFragranceDetectedDialog)
    }

    /**
     * The answer comes back under RK_RECONNECT_OFFLINE_DEVICE to the listener in onCreate. The
     * primary button is the reconnect action.
     */
    private fun showReconnectOfflineDeviceDialog() {
        val dialog =
            CustomDialogWithIcon.newInstance(
                CustomDialogWithIconArgs(
                    title = getString(R.string.global_oops),
                    text =
                        getString(
                            DeviceControlStrings.dialog_diffuser_offline_reconnect_message,
                        ),
                    headerIconResId = IconDrawables.ic_wifi_outlined_thin,
                    headerIconSize = IconSize.XLARGE,
                    secondaryButtonText = getString(R.string.global_dismiss),
                    primaryButtonText = getString(R.string.global_reconnect),
                    requestKey = RK_RECONNECT_OFFLINE_DEVICE,
                ),
            )
        dialog.show(parentFragmentManager, CustomDialogWithIcon::class.java.simpleName)
    }

    /**
     * The answer is handled by the RK_AWAY_MODE_ACTIVE listener registered in onCreate.
     */
    private fun showAwayModeActiveDialog() {
        val dialog =
            CustomDialog.newInstance(
                CustomDialogArgs(
                    getString(DeviceControlStrings.dialog_away_mode_active_title),
                    getString(DeviceControlStrings.dialog_away_mode_active_message),
                    getString(R.string.global_got_it),
                    getString(DeviceControlStrings.dialog_away_mode_active_button_secondary),
                    RK_AWAY_MODE_ACTIVE,
                ),
            )
        dialog.show(parentFragmentManager, CustomDialog::class.java.simpleName)
    }

    override fun onScheduleClicked(bayType: DiffuserBayType) {
        // Without a loaded device, the tap is ignored and no analytics event is logged.
        val device = getViewModel().device.get() ?: return
        val deviceId = device.id

        // The analytics event is logged before navigating, with this screen recorded as the place
        // of the click.
        getViewModel()
            .analyticsRepository
            .logEvent(
                ScheduleButtonClicked(
                    deviceId = deviceId,
                    place = ScheduleButtonPlace.DEVICE_CONTROL,
                ),
            )
        getNavigator()?.openSchedule(deviceId, bayType, AnimationType.ANIM_SLIDE_VERTICAL)
    }

    override fun onSwapFragranceClicked(
        bayType: DiffuserBayType,
        device: DiffuserDevice,
    ) {
        navigateToFragranceSwap(device.id, bayType)
    }

    /**
     * The detail dialog goes to the child fragment manager. Nothing happens if the bay is not in
     * the device's map or has no fragrance.
     */
    override fun onFragranceDetailsClicked(bayType: DiffuserBayType) {
        val device = getViewModel().device.getNonNull()
        device
            .bays[bayType]
            ?.fragrance
            ?.let {
                FragranceDetailDialog
                    .newInstance(it)
                    .show(childFragmentManager, FragranceDetailDialog::class.java.simpleName)
            }
    }

    override fun onBayClicked(bayType: DiffuserBayType) {
        getViewModel().selectBay(bayType)
    }

    override fun onPowerClicked(bayType: DiffuserBayType) {
        getViewModel().toggleBay(bayType, sessionTimerStopped = false)
    }

    /**
     * Ignored while no device is loaded. Otherwise it goes to the swap screen for the given bay.
     */
    override fun onAddFragranceClicked(bayType: DiffuserBayType) {
        getViewModel()
            .device
            .get()
            ?.let {
                navigateToFragranceSwap(it.id, bayType)
            }
    }

    override fun onWearingTimeClicked(
        bayType: DiffuserBayType,
        device: DiffuserDevice,
    ) {
        // The info sheet is shown only when the view model allows it. Its result comes back under
        // RK_WEARING_TIME, and the onCreate listener turns it into a fragrance swap.
        if (getViewModel().shouldShowWearingTimeInfo()) {
            val args =
                WearingTimeInfoArgs(
                    deviceId = device.id,
                    bayType = bayType,
                    requestKey = RK_WEARING_TIME,
                )
            val wearingTimeBottomSheetTutorial =
                WearingTimeInfoBottomSheetDialog.newInstance(args)
            wearingTimeBottomSheetTutorial.show(
                parentFragmentManager,
                WearingTimeInfoBottomSheetDialog::class.java.simpleName,
            )
        }
    }

    private fun changeIntensity(intensity: IntensityLevel) {
        // The requested level is dropped silently when the view model refuses a change.
        if (getViewModel().canChangeIntensity()) {
            getViewModel().setIntensity(intensity)
        }
    }

    /**
     * Does nothing unless a snackbar is held. Clearing the stored entity lets a later snackbar of
     * the same type pass the repeat check.
     */
    private fun dismissOfflineSnackbar() {
        if (snackbar != null) {
            toggleVisibility(binding.reconnectingOverlay, false)
            getViewModel().updateInfoEntity(null)
            snackbar?.dismiss()
            snackbar = null
        }
    }

    private fun showAlwaysOnConflictDialog() {
        // The listener is registered afresh each time the dialog is shown and removes itself on
        // the first result, so it reacts only once.
        setFragmentResultListener(RK_ALWAYS_ON_CONFLICT_WITH_SCHEDULE) { _, args ->
            clearFragmentResultListener(RK_ALWAYS_ON_CONFLICT_WITH_SCHEDULE)
            val result = args.parcelableWithBundle<DialogResult>("com.daldevio.android.data.result")
            if (result == DialogResult.CONFIRM) {
                val bayType = getViewModel().device.getNonNull().activeBay
                // The bay that is not active gets toggled. An active FIRST_BAY leads to
                // SECOND_BAY, and any other active bay leads to FIRST_BAY.
                val selectedBay =
                    if (bayType == DiffuserBayType.FIRST_BAY) DiffuserBayType.SECOND_BAY else DiffuserBayType.FIRST_BAY
                getViewModel().toggleBay(selectedBay, sessionTimerStopped = true)
            }
        }
        val dialog =
            CustomDialog.newInstance(
                CustomDialogArgs(
                    title = getString(DeviceControlStrings.dialog_schedule_active_title),
                    text = getString(DeviceControlStrings.dialog_schedule_active_message_always_on),
                    primaryButtonText = getString(DeviceControlStrings.dialog_schedule_active_button_primary_start_always_on),
                    secondaryButtonText = getString(R.string.global_cancel),
                    requestKey = RK_ALWAYS_ON_CONFLICT_WITH_SCHEDULE,
                ),
            )
        dialog.show(parentFragmentManager, CustomDialog::class.java.simpleName)
    }

    private fun showTimerDialog(timerDialogArgs: TimerDialogArgs) {
        // Shown in the child fragment manager, which is also where showTimerOverlapsScheduleDialog
        // looks for it by tag.
        TimerBottomSheetDialogFragment
            .newInstance(timerDialogArgs)
            .show(childFragmentManager, TimerBottomSheetDialogFragment::class.java.simpleName)
    }

    private fun startTimerSkippingConflictCheck(h: TimerConflictException) {
        val args = h.timerRequest
        // Starts the timer again from the request carried by the exception, with the last argument
        // set to true.
        getViewModel().startTimer(args.bayType, args.deviceId, args.duration, true)
    }

    private fun showTurnOffScheduleDialog() {
        val dialog =
            CustomDialog.newInstance(
                CustomDialogArgs(
                    title = getString(DeviceControlStrings.dialog_schedule_active_title),
                    text = getString(DeviceControlStrings.dialog_schedule_active_message_turn_off),
                    primaryButtonText = getString(DeviceControlStrings.dialog_schedule_active_button_primary_turn_off),
                    secondaryButtonText = getString(R.string.global_cancel),
                    requestKey = RK_TURN_OFF_SCHEDULE,
                ),
            )
        dialog.show(parentFragmentManager, CustomDialog::class.java.simpleName)
    }

    private fun showTimerOverlapsScheduleDialog(h: TimerConflictException) {
        // This listener also removes itself after the first result. CONFIRM starts the timer from
        // the stored request. REJECT reopens the timer sheet with the same values, unless one is
        // already showing.
        setFragmentResultListener(RK_TIMER_OVERLAPS_SCHEDULE) { _, args ->
            clearFragmentResultListener(RK_TIMER_OVERLAPS_SCHEDULE)
            val result = args.parcelableWithBundle<DialogResult>("com.daldevio.android.data.result")
            if (result == DialogResult.CONFIRM) {
                startTimerSkippingConflictCheck(h)
            } else if (result == DialogResult.REJECT) {
                val timerDialogTag = TimerBottomSheetDialogFragment::class.java.simpleName
                if (childFragmentManager.findFragmentByTag(timerDialogTag) == null) {
                    val request = h.timerRequest
                    showTimerDialog(TimerDialogArgs(request.bayType, request.deviceId, request.duration))
                }
            }
        }

        // The message depends on whether the overlapping schedule is already running or is still
        // to come.
        val messageRes =
            if (h.isScheduleActive) {
                DeviceControlStrings.dialog_overlap_with_schedule_active_message
            } else {
                DeviceControlStrings.dialog_overlap_with_schedule_upcoming_message
            }
        val dialog =
            CustomDialog.newInstance(
                CustomDialogArgs(
                    title = getString(DeviceControlStrings.dialog_overlap_with_schedule_title),
                    text = getString(messageRes),
                    primaryButtonText = getString(DeviceControlStrings.dialog_overlap_with_schedule_active_button_primary),
                    secondaryButtonText = getString(R.string.global_go_back),
                    requestKey = RK_TIMER_OVERLAPS_SCHEDULE,
                ),
            )
        dialog.show(parentFragmentManager, CustomDialog::class.java.simpleName)
    }

    companion object {
        /**
         * Request keys shared between the dialogs and their result listeners. A dialog and its
         * listener must use the same key for the result to arrive.
         */
        private const val RK_ALWAYS_ON_CONFLICT_WITH_SCHEDULE =
            "com.daldevio.request_key.always_on_conflict_with_schedule"
        private const val RK_TIMER_OVERLAPS_SCHEDULE = "com.daldevio.request_key.timer_overlaps_schedule"
        private const val RK_TURN_OFF_SCHEDULE = "com.daldevio.request_key.turn_off_schedule"
        private const val RK_AWAY_MODE_ACTIVE = "com.daldevio.request_key.away_mode_active"
        private const val RK_RECONNECT_OFFLINE_DEVICE = "com.daldevio.request_key.reconnect_offline_device"
        private const val RK_WEARING_TIME = "com.daldevio.request_key.wearing_time"

        /**
         * The arguments are put into the bundle under a single key, so they are restored with the
         * fragment after it is recreated.
         */
        fun newInstance(args: DeviceControlArgs): DeviceControlFragment =
            DeviceControlFragment().apply {
                arguments =
                    bundleOf(
                        "com.daldevio.android.key.bundle_args" to args,
                    )
            }
    }
}

// Reads a parcelable with the typed API on Android 13 and later and the untyped one before.
private inline fun <reified T : Parcelable> Bundle.parcelableWithBundle(key: String): T? =
    if (Build.VERSION.SDK_INT >= 33) {
        // Android 13 and later read the value through the typed API, with T's class.
        getParcelable(key, T::class.java)
    } else {
        // Older versions read an untyped Parcelable. The safe cast returns null when the stored
        // value is not a T.
        @Suppress("DEPRECATION")
        getParcelable<Parcelable>(key) as? T
    }
