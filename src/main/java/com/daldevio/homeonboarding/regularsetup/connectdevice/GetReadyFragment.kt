/*
 * Shows the setup step that asks for a scan permission before a device is connected, then moves on
 * to ConnectBleDeviceFragment through the parent fragment. From Android 12 on it asks for the
 * Bluetooth permission, and on earlier versions for location. If setupViewModel already holds a
 * connection type other than NONE, onCreate forwards straight to the connect screen. In that case,
 * back and Up unwind through DevicePositionFragment instead of going back one step. Permission
 * requests start at requestBluetoothPermission and go through PermissionRequester, with this
 * fragment as the result callback. Each answer is logged to analytics before navigation is
 * decided.
 */
package com.daldevio.homeonboarding.regularsetup.connectdevice

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.daldevio.base.R
import com.daldevio.base.analytics.BlueNightlightScreenEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.ResetButtonScreenEvent
import com.daldevio.base.analytics.WhereIsTheResetButtonTapped
import com.daldevio.base.analytics.getAnalyticsPermissionEvent
import com.daldevio.base.analytics.getAnalyticsPermissionPrimer
import com.daldevio.base.entities.PermissionType
import com.daldevio.homeonboarding.regularsetup.base.BaseRegularSetupFragment
import com.daldevio.homeonboarding.regularsetup.deviceposition.DevicePositionFragment
import unnamed.AnimationType
import unnamed.ConnectionType
import unnamed.GetReadyBinding
import unnamed.GetReadyCallbacks
import unnamed.GetReadyViewModel
import unnamed.IndicatorType
import unnamed.PermissionRequester
import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel

class GetReadyFragment :
    BaseRegularSetupFragment<GetReadyViewModel>(), GetReadyCallbacks,
    PermissionRequester.PermissionResultCallback {

    private lateinit var binding: GetReadyBinding
    private lateinit var analyticsScreen: BlueNightlightScreenEvent

    override val screenName = "blue_nightlight"

    /**
     * Cleared in onCreate when the screen is skipped, so the next appearance report does not
     * animate. onViewCreated then sets it back to true, so a later view recreation animates again.
     */
    private var shouldAnimate = true

    override val viewModel: GetReadyViewModel
        get() = viewModelLazy.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GetReadyBinding.inflate(inflater).also {
            it.callbacks = this
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setContentVisible(true)
        reportScreenAppeared(shouldAnimate)
        shouldAnimate = true
        setupViewModel.startReset()

        setOnboardingProgress(20)

        setupActionBar(
            indicatorType = IndicatorType.INDICATOR_BACK,
            title = getString(R.string.title_blue_nightlight)
        )

        // Kept in a field because onResetButtonClicked reuses it as the source screen of the tap
        // event. It is set here, before any click on the view can arrive.
        analyticsScreen = BlueNightlightScreenEvent(
            setupViewModel.analyticsFlow, DiffuserSetupVersion.LEGACY
        )
        viewModel.logScreenEvent(analyticsScreen)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // if flow should skip this screen, open the BLE connect screen instead
        if (setupViewModel.connectionType != ConnectionType.NONE) {
            shouldAnimate = false
            openConnectBleDevice(skipThisScreen = true)
        }
    }

    override fun onBackPressed(): Boolean {
        // For any connection type other than NONE, back counts as handled and unwinds to the
        // device position step instead of using the default behaviour.
        return when (setupViewModel.connectionType) {
            ConnectionType.NONE -> {
                super.onBackPressed()
            }

            else -> {
                popToDevicePosition()
                true
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the Up arrow is intercepted, and only when a connection type is set. Other items,
        // and the NONE case, fall through to the default handling.
        return if (setupViewModel.connectionType != ConnectionType.NONE &&
            item.itemId == android.R.id.home
        ) {
            popToDevicePosition()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestBluetoothPermission() {
        requestBluetoothPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionRequester.handlePermissionResult(
            this, requestCode, permissions, grantResults
        )
    }

    override fun onPermissionsResult(
        requestCode: Int,
        results: Map<String, Boolean>,
        allPermissionsHandled: Boolean
    ) {
        when (requestCode) {
            BLUETOOTH_PERMISSION -> {
                // Android 12 (API 31) and later scan with the Bluetooth permission, while older
                // versions need location for BLE scanning. So both the analytics type and the
                // attribute name switch on this check.
                val isGteS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                val analyticsPermission =
                    if (isGteS) PermissionType.BLUETOOTH else PermissionType.LOCATION

                // all() on an empty map returns true, so an empty result counts as granted and
                // moves on.
                val isResultAllTrue: Boolean = results.entries.all { it.value }
                setAnalyticsAttribute(
                    if (isGteS) "bluetooth_permission" else "location_permission",
                    isResultAllTrue
                )

                viewModel.analyticsRepository.logEvent(
                    getAnalyticsPermissionEvent(
                        analyticsPermission,
                        PermissionState.getState(isResultAllTrue),
                        PermissionPlace.DEVICE_SETUP
                    )
                )

                if (!isResultAllTrue) {
                    // first() cannot fail here, because a false value means the map has at least
                    // one entry. Only the first key is checked for permanent denial.
                    val permanentDenied =
                        PermissionRequester.isPermanentlyDenied(
                            requireActivity(),
                            results.keys.first()
                        )

                    // Stay on this screen if the permission was permanently denied.
                    if (permanentDenied) return
                }
                // Reached when everything was granted or the denial was not permanent, so a plain
                // denial still advances.
                openConnectBleDevice(skipThisScreen = false)
            }
        }
    }

    /**
     * In the rationale case the flow advances without asking again.
     */
    override fun onRationaleRequired(requestCode: Int, permissions: List<String>) {
        openConnectBleDevice(skipThisScreen = false)
    }

    /**
     * Shows the hint dialog in the child fragment manager, tagged with its class name. It then
     * logs the tap against the stored screen event, plus a separate screen event for the reset
     * hint.
     */
    override fun onResetButtonClicked() {
        setAnalyticsAttribute("reset_button_popup_shown", true)
        ModeButtonBleHintDialogFragment.newInstance().show(
            childFragmentManager,
            ModeButtonBleHintDialogFragment::class.java.simpleName
        )
        viewModel.analyticsRepository.logEvent(
            WhereIsTheResetButtonTapped(
                analyticsScreen
            )
        )
        viewModel.logScreenEvent(
            ResetButtonScreenEvent(
                setupViewModel.analyticsFlow,
                DiffuserSetupVersion.LEGACY
            )
        )
    }


    /**
     * Chooses the permission type, rationale strings and icon by the same API 31 check. The
     * Boolean passed to the trailing lambda is logged as a primer result, and a false value goes
     * straight to the connect screen.
     */
    fun requestBluetoothPermission() {
        val isGteS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        val analyticsPermission = if (isGteS) PermissionType.BLUETOOTH else PermissionType.LOCATION
        PermissionRequester.requestPermissionWithRationale(
            this,
            permissionType = analyticsPermission,
            requestCode = BLUETOOTH_PERMISSION,
            rationaleTitle = getString(
                if (isGteS) R.string.permission_bluetooth_title
                else R.string.permission_location_title
            ),
            rationaleMessage = getString(
                if (isGteS) R.string.permission_bluetooth_rationale_message
                else R.string.permission_location_message_ble_scan
            ),
            iconId = if (isGteS) R.drawable.ic_nearby_devices else R.drawable.ic_location
        ) {
            val state = PermissionState.getState(it)
            viewModel.analyticsRepository.logEvent(
                getAnalyticsPermissionPrimer(
                    analyticsPermission,
                    state
                )
            )
            if (!it) {
                openConnectBleDevice(skipThisScreen = false)
            }
        }
    }

    fun openConnectBleDevice(skipThisScreen: Boolean) {
        // Does nothing when there is no parent base fragment. Otherwise the connect screen is
        // added to the back stack with a horizontal slide, and skipThisScreen is passed through to
        // it.
        parentBaseFragment?.let {
            it.showChildFragment(
                fragmentToShow = ConnectBleDeviceFragment.newInstance(skipThisScreen),
                animationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
                addToBackStack = true
            )
        }
    }

    private fun popToDevicePosition() {
        reportBackNavigation()
        // POP_BACK_STACK_INCLUSIVE removes the most recent entry named after
        // DevicePositionFragment together with everything above it. This relies on that fragment
        // having been added under its simple class name.
        parentFragmentManager.popBackStack(
            DevicePositionFragment::class.java.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    companion object {
        /**
         * This is the request code that onPermissionsResult matches; results with any other code
         * are ignored there.
         */
        private const val BLUETOOTH_PERMISSION = 2

        fun newInstance(): GetReadyFragment {
            return GetReadyFragment()
        }
    }


    // Resolves the view model from this fragment's own store and scope
    private val viewModelLazy: Lazy<GetReadyViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        // LazyThreadSafetyMode.NONE adds no locking, so the first access through viewModel must
        // happen on a single thread. Because no qualifier or parameters are passed, the default
        // definition is resolved.
        resolveViewModel(
            vmClass = GetReadyViewModel::class,
            viewModelStore = viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }


}
