/*
 * Shows the settings screen for one diffuser and turns the binding's taps into navigation: bay
 * taps open fragrance screens, room taps open room selection, schedule taps go through the
 * presenter, and ambient and away modes open as bottom sheets. Screen state comes from
 * DeviceSettingsViewModel, which Koin builds with the signed-in user. SetupViewModel is shared
 * with the parent fragment and supplies the device id, bay state and setup type. For location, the
 * view model emits events, and the fragment answers them with a permission request or a dialog.
 * Permission results come back through onRequestPermissionsResult and PermissionsHelper into the
 * callbacks this fragment implements.
 */
package com.daldevio.devicesetup.fragment

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.BayButtonTapped
import com.daldevio.base.analytics.DiffuserSettingsMainScreenEvent
import com.daldevio.base.analytics.LocationPermissionUpdated
import com.daldevio.base.analytics.LocationPrimer
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.ScheduleButtonClicked
import com.daldevio.base.analytics.ScheduleButtonPlace
import com.daldevio.base.entities.DeviceBayType
import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.UserManager
import com.daldevio.baseui.fragment.BaseChildFragment
import com.daldevio.datasources.entity.DeviceTypeEnum
import com.daldevio.datasources.entity.DiffuserRoomNameData
import com.daldevio.devicesetup.dialog.AmbientModeBottomSheetDialog
import com.daldevio.devicesetup.dialog.AwayModeBottomSheetDialog
import com.daldevio.devicesetup.diffuseroverview.DeviceOverviewFragment
import com.daldevio.devicesetup.entity.DeviceSetupTypeEnum
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceFragmentArgs
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceHomeFragment
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceScreenAction
import com.daldevio.devicesetup.selectroom.SelectRoomV4Fragment
import com.daldevio.devicesetup.selectroom.SelectRoomV4FragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import unnamed.DeviceSettingsBinding
import unnamed.DeviceSettingsCallbacks
import unnamed.DeviceSettingsViewModel
import unnamed.DiffuserAnalyticsTypeMapper
import com.daldevio.base.R.drawable as DrawableIds
import unnamed.EventObserver
import unnamed.FragmentAnimation
import unnamed.PermissionsHelper
import unnamed.ScheduleRouter
import unnamed.SetupMode
import unnamed.SetupViewModel
import com.daldevio.base.R.string as StringIds
import unnamed.ToolbarIndicator

class DeviceSettingsFragment :
    BaseChildFragment<DeviceSettingsViewModel, ScheduleRouter>(),
    PermissionsHelper.Callbacks,
    DeviceSettingsCallbacks {
    companion object {
        /**
         * Request code passed to PermissionsHelper; onRequestPermissionsResult and
         * onLocationPermissionResult act only on results that carry this code.
         */
        private const val PERMISSION_REQUEST_LOCATION = 101

        fun newInstance(): DeviceSettingsFragment =
            DeviceSettingsFragment()
    }

    private lateinit var binding: DeviceSettingsBinding

    /**
     * Resolved lazily on first access; the !! means a signed-in user whose n2() is non-null must
     * exist by then, otherwise that first access throws.
     */
    override val viewModel: DeviceSettingsViewModel by viewModel {
        parametersOf(UserManager.signedInUser?.n2()!!)
    }

    // Shared with the parent fragment, which owns the setup state
    private val setupViewModel: SetupViewModel by viewModel(ownerProducer = { parentBaseFragment!! })

    private fun observeViewModel() {
        // Replaces the blank title set in onViewCreated with the room's name as soon as the view
        // model emits it.
        viewModel.roomNameLiveData.observe(viewLifecycleOwner) { value ->
            baseActivity.setupToolbar(
                indicator = ToolbarIndicator.INDICATOR_BACK,
                toolbar = binding.toolbarContainer.toolbar,
                title = value.nameEmoji.value
            )
        }
        // Both events are wrapped in EventObserver and only run while the view lifecycle is
        // active, so a request or dialog is never started without a view.
        viewModel.requestLocationPermissionEvent.observe(viewLifecycleOwner, EventObserver {
            requestLocationPermission()
        })
        viewModel.showLocationDialogEvent.observe(viewLifecycleOwner, EventObserver { firstTime ->
            showLocationUpdateDialog(firstTime)
        })
    }

    override fun onBayClicked(bayType: DeviceBayType) {
        // The pair gives the bay to open and whether it already holds a fragrance (replace) or is
        // empty (insert).
        val (bayInfo, isReplace) = setupViewModel.getBayFragranceState(bayType, viewModel.deviceInfo.bayIdentity)
        viewModel.analyticsRepository.logEvent(
            BayButtonTapped(
                appVersion = DiffuserSettingsMainScreenEvent(),
                swapAttr = if (bayType == DeviceBayType.FIRST_BAY) getString(StringIds.fragment_device_settings_bay1) else getString(
                    StringIds.fragment_device_settings_bay2
                ),
                appFlow = AnalyticsAppFlow.SWAP_FRAGRANCE,
                diffuserId = viewModel.deviceInfo.deviceId(),
                diffuserType = DiffuserAnalyticsTypeMapper.fromDeviceType(
                    viewModel.deviceInfo.deviceType()
                )
            )
        )
        // && binds tighter than ||, so the new fragrance flow is used only when the flag for this
        // device's own type is on; e.g. a PURA_MINI with only the PLUS flag enabled takes the
        // older path below.
        if (FeatureFlags.Remote.getDiffuserTypesList
                .isEnabled(DiffuserType.PLUS) && viewModel.deviceInfo.deviceType() == DeviceTypeEnum.PURA_PLUS ||
            FeatureFlags.Remote.getDiffuserTypesList
                .isEnabled(DiffuserType.MINI) && viewModel.deviceInfo.deviceType() == DeviceTypeEnum.PURA_MINI ||
            FeatureFlags.Remote.getDiffuserTypesList
                .isEnabled(DiffuserType.WALL_V4) && viewModel.deviceInfo.deviceType() == DeviceTypeEnum.PURA_4
        ) {
            // The action only tells the fragrance screen whether the bay is being swapped or
            // filled; both variants carry the same device id and bay.
            val action = if (isReplace) {
                SetFragranceScreenAction.Replace(
                    deviceId = viewModel.deviceInfo.deviceId(),
                    bay = bayInfo.bay
                )
            } else {
                SetFragranceScreenAction.Insert(
                    deviceId = viewModel.deviceInfo.deviceId(),
                    bay = bayInfo.bay
                )
            }
            // The new flow is opened by the activity, while the older path below is shown by the
            // parent fragment.
            baseActivity.openFragment(
                SetFragranceHomeFragment.newInstance(
                    SetFragranceFragmentArgs(
                        action = action,
                        molecule1 = setupViewModel.owner.fragranceLeftCode,
                        molecule2 = setupViewModel.owner.fragranceRightCode,
                        deviceType = setupViewModel.deviceType,
                        showBackAction = true
                    )
                ),
                cancellable = true,
                animation = FragmentAnimation.ANIM_SLIDE_HORIZONTAL
            )
        } else {
            // Both older screens run in FRAGRANCE_REPLACE mode; only an occupied bay goes to
            // SetFragranceFragment.
            val fragment = if (isReplace) {
                SetFragranceFragment.newInstance(false, bayInfo, SetupMode.FRAGRANCE_REPLACE)
            } else {
                SelectFragranceFragment.newInstance(bayInfo, SetupMode.FRAGRANCE_REPLACE)
            }
            parentBaseFragment?.showFragment(fragment,
                cancellable = true,
                animation = FragmentAnimation.ANIM_SLIDE_HORIZONTAL
            )
        }
    }

    /**
     * Builds the message for the "permission disabled" dialog; on Android Q and later the "all the
     * time" text is appended, because background location is what the geofencing feature needs
     * there.
     */
    override fun forwardRestError(requestCode: Int, results: List<String?>) {
        PermissionsHelper.showPermissionDisabledDialog(
            this,
            getString(R.string.permission_location_disabled_title),
            StringBuilder().apply {
                append(getString(R.string.permission_location_message_geofencing))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    append(getString(R.string.permission_location_disabled_all_the_time_message))
                }
                append(getString(R.string.permission_disabled))
            }.toString()
        )
    }

    override fun onLocationPermissionResult(
        requestCode: Int,
        results: Map<String?, Boolean?>,
        fromOnboarding: Boolean
    ) {
        // Results for other request codes, or ones not flagged as fromOnboarding, are ignored
        // here.
        if (requestCode == PERMISSION_REQUEST_LOCATION && fromOnboarding) {
            // Below Q, fine location is what gets requested; from Q on, the background permission
            // decides. A missing key counts as not granted.
            val isGranted = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                results[Manifest.permission.ACCESS_FINE_LOCATION]
            } else {
                results[Manifest.permission.ACCESS_BACKGROUND_LOCATION]
            } ?: false
            // Analytics place depends on how setup was entered: onboarding reports DEVICE_SETUP,
            // anything else SETTING.
            val place = if (setupViewModel.setupType == DeviceSetupTypeEnum.ONBOARDING_SETUP)
                PermissionPlace.DEVICE_SETUP else PermissionPlace.SETTING
            viewModel.analyticsRepository.logEvent(
                LocationPermissionUpdated(
                    state = PermissionState.getState(isGranted),
                    place = place
                )
            )

            // Reports the final result back so the view model can carry on with the location flow.
            viewModel.setLocationPermissionGranted(isGranted)
        }
    }

    private fun requestLocationPermission() {
        // Must match the permission that onLocationPermissionResult reads: plain location before
        // Q, location with background from Q on.
        val permissionType = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionType.LOCATION
        } else {
            PermissionType.LOCATION_WITH_BACKGROUND
        }
        val message = StringBuilder().apply {
            append(getString(R.string.permission_location_message_geofencing))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                append(getString(R.string.permission_location_disabled_all_the_time_message))
            }
        }.toString()
        // The primer result is logged either way; only a denial is passed straight to the view
        // model, while a grant is left to the system permission result.
        PermissionsHelper.requestPermission(
            fragment = this,
            permissionType = permissionType,
            requestCode = PERMISSION_REQUEST_LOCATION,
            title = getString(R.string.permission_location_title),
            message = message,
            iconId = DrawableIds.ic_location,
            logPermission = { isGranted ->
                viewModel.analyticsRepository.logEvent(
                    LocationPrimer(
                        state = PermissionState.getState(isGranted)
                    )
                )
                if (!isGranted) {
                    viewModel.setLocationPermissionGranted(false)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Points the view model at the device currently being set up before any view exists.
        viewModel.setData(setupViewModel.getSetupDeviceId())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding takes the view model and this fragment as its listener, so layout taps reach
        // the DeviceSettingsCallbacks overrides in this class.
        binding = DeviceSettingsBinding.inflate(inflater).apply {
            viewModel = this@DeviceSettingsFragment.viewModel
            listener = this@DeviceSettingsFragment
            lifecycleOwner = this@DeviceSettingsFragment
        }
        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only location requests are handed to PermissionsHelper, which then calls back into
        // forwardRestError or onLocationPermissionResult.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            PermissionsHelper.handleRequestPermissionsResult(
                this, requestCode, permissions, grantResults
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Repeated on every start, so returning from a child screen refreshes the data for the
        // current setup device id.
        viewModel.setData(setupViewModel.getSetupDeviceId())
        // The background location check is skipped when the permission is already held, so the
        // prompt flow starts only when it is missing.
        if (!KnownPermissions.isBackgroundLocationPermitted(requireContext())) {
            viewModel.checkBackgroundLocation()
        }
    }

    override fun onStop() {
        // The view model is told first, while the fragment is still in the started state.
        viewModel.onStopped()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is left blank until roomNameLiveData emits, so an outdated room name is never
        // shown.
        baseActivity.setupToolbar(
            indicator = ToolbarIndicator.INDICATOR_BACK,
            toolbar = binding.toolbarContainer.toolbar,
            title = ""
        )
        // Observers are registered here because they are tied to viewLifecycleOwner, which exists
        // only once the view is created.
        observeViewModel()
    }

    override fun openDeviceOverview() {
        parentBaseFragment?.showFragment(DeviceOverviewFragment.newInstance(),
            cancellable = true,
            animation = FragmentAnimation.ANIM_SLIDE_HORIZONTAL
        )
    }

    override fun onRoomSelected(roomNameData: DiffuserRoomNameData) {
        // Unlike onBayClicked, the device type is not checked here: if any one of the three flags
        // is on, every device gets SelectRoomV4Fragment.
        val fragment =
            if (FeatureFlags.Remote.getDiffuserTypesList
                    .isEnabled(DiffuserType.PLUS) ||
                FeatureFlags.Remote.getDiffuserTypesList
                    .isEnabled(DiffuserType.MINI) ||
                FeatureFlags.Remote.getDiffuserTypesList
                    .isEnabled(DiffuserType.WALL_V4)
            ) {
                SelectRoomV4Fragment.newInstance(
                    SelectRoomV4FragmentArgs(
                        viewModel.deviceInfo.deviceId(),
                        roomNameData
                    )
                )
            } else {
                // The older screen receives only a mode, so the chosen room is passed through the
                // shared setup owner and must be set before that screen is built.
                setupViewModel.owner.roomName = roomNameData
                SelectRoomFragment.newInstance(SetupMode.SAVE_AND_FINISH)
            }
        parentBaseFragment?.showFragment(fragment,
            cancellable = true,
            animation = FragmentAnimation.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * When firstTime is true, the user can save the current location or keep the previous one;
     * otherwise there is only an OK that saves the current location. Both paths pass justLocation
     * = true.
     */
    private fun showLocationUpdateDialog(firstTime: Boolean) {
        MaterialAlertDialogBuilder(requireContext())
            .setOnCancelListener {
                // Fires only on back press or an outside tap; a button tap followed by dismiss()
                // does not cancel, so it never reaches this listener.
                viewModel.onLocationDialogCancelled()
            }.also {
                // firstTime selects which of the two dialog layouts described above is built.
                if (firstTime) {
                    it.setTitle(StringIds.dialog_update_diffuser_location_title)
                        .setMessage(StringIds.dialog_update_diffuser_location_message_previous_location)
                        .setPositiveButton(StringIds.dialog_update_diffuser_location_current) { dialog, _ ->
                            viewModel.saveLocation(saveCurrentLocation = true, justLocation = true)
                            dialog.dismiss()
                        }
                        .setNegativeButton(StringIds.dialog_update_diffuser_location_previous) { dialog, _ ->
                            viewModel.keepPreviousLocation(justLocation = true)
                            dialog.dismiss()
                        }
                } else {
                    it.setMessage(StringIds.dialog_update_diffuser_location_message_no_previous_location)
                        .setPositiveButton(R.string.global_ok) { dialog, _ ->
                            viewModel.saveLocation(saveCurrentLocation = true, justLocation = true)
                            dialog.dismiss()
                        }
                }
            }
            .show()
    }

    override fun openAmbientMode() {
        // The class name is used as the fragment tag in childFragmentManager.
        AmbientModeBottomSheetDialog.newInstance()
            .show(childFragmentManager, AmbientModeBottomSheetDialog::class.java.simpleName)
    }

    override fun openAwayMode() {
        AwayModeBottomSheetDialog.newInstance()
            .show(childFragmentManager, AwayModeBottomSheetDialog::class.java.simpleName)
    }

    override fun onScheduleClicked() {
        val deviceId = viewModel.deviceInfo.deviceId()
        viewModel.analyticsRepository.logEvent(
            ScheduleButtonClicked(
                diffuserId = deviceId,
                place = ScheduleButtonPlace.DEVICE_SETTINGS
            )
        )

        // presenter is nullable; when it is null, the click is still logged but no schedule screen
        // opens.
        presenter?.openSchedule(
            deviceId,
            setupViewModel.getScheduleInfo(),
            animation = FragmentAnimation.ANIM_SLIDE_HORIZONTAL
        )
    }
}
