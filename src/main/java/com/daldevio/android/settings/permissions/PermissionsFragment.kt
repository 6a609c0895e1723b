/*
 * Shows the camera, location, Bluetooth and notification permission statuses and lets the user
 * change them from settings. The binding is given the view model for display and this fragment as
 * the action handler. Each time the fragment starts, it reads the system state and pushes one
 * status per permission into the view model through setPermissionStatus. Taps reach
 * onPermissionAction, which either asks for the permission through PermissionRequester, using the
 * enum ordinal as the request code, or shows a dialog that leads to app settings. Request results
 * come back through PermissionRequester into onPermissionsResult or onRationaleRequired, which map
 * the code back to a PermissionType and log analytics.
 */
package com.daldevio.android.settings.permissions

import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import com.daldevio.base.R
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.PermissionsScreenEvent
import com.daldevio.base.analytics.getAnalyticsPermissionEvent
import com.daldevio.base.analytics.getAnalyticsPermissionPrimer
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.baseui.fragment.BaseParentFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.appcompat.app.AlertDialog
import unnamed.IndicatorType
import unnamed.PermissionActionHandler
import unnamed.PermissionRequester
import unnamed.PermissionViewModel
import unnamed.PermissionsBinding
import unnamed.ScreenNavigator

/**
 * Fragment for managing app permissions in settings.
 * Displays permission statuses and allows users to request or modify permissions.
 */
class PermissionsFragment :
  BaseParentFragment<PermissionViewModel, ScreenNavigator>(),
  PermissionActionHandler,
  PermissionRequester.PermissionResultCallback {

  override val viewModel: PermissionViewModel by viewModel()
  /**
   * Set only in onCreateView, so onViewCreated, which reads the toolbar from it, must run after
   * it.
   */
  private lateinit var binding: PermissionsBinding
  /**
   * Built on first use with requireContext, so the first read must happen while the fragment is
   * attached.
   */
  val notificationManager: NotificationManagerCompat by lazy { createNotificationManager() }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = PermissionsBinding.inflate(inflater).apply {
      setViewModel(this@PermissionsFragment.viewModel)
      setHandler(this@PermissionsFragment)
    }
    return binding.root
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Passes this fragment as the result callback, so the parsed results come back through
    // onPermissionsResult or onRationaleRequired below.
    PermissionRequester.handlePermissionResult(this, requestCode, permissions, grantResults)
  }
  override fun onStart() {
    super.onStart()
    // Runs on every start, not just once, so a change made in system settings while away shows up
    // when the user comes back.
    refreshPermissionStatuses()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    getBaseActivity()?.let { activity ->
      activity.setupActionBar(
        IndicatorType.INDICATOR_BACK,
        binding.toolbarLayout.toolbar,
        getString(R.string.title_permissions),
      )
    }

    // Track screen view
    viewModel.logScreenEvent(PermissionsScreenEvent())
  }

  private fun createNotificationManager(): NotificationManagerCompat =
    NotificationManagerCompat.from(requireContext())

  /**
   * Refreshes all permission statuses from the system.
   */
  fun refreshPermissionStatuses() {
    // Check camera permission
    val cameraStatus = if (KnownPermissions.isCameraPermitted(requireContext())) {
      PermissionStatusEnum.GRANTED
    } else {
      resolveDeniedStatus(PermissionType.CAMERA.references)
    }
    viewModel.setPermissionStatus(PermissionType.CAMERA, cameraStatus)

    // Check location permission
    val locationStatus = if (KnownPermissions.isLocationPermitted(requireContext())) {
      PermissionStatusEnum.GRANTED
    } else {
      resolveDeniedStatus(PermissionType.LOCATION.references)
    }
    viewModel.setPermissionStatus(PermissionType.LOCATION, locationStatus)

    // Check bluetooth permission (Android 12+)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // Below Android 12 no Bluetooth status is set here, so the view model keeps whatever value
      // it already held.
      val btStatus = if (KnownPermissions.isBluetoothPermitted(requireContext())) {
        PermissionStatusEnum.GRANTED
      } else {
        resolveDeniedStatus(PermissionType.BLUETOOTH.references)
      }
      viewModel.setPermissionStatus(PermissionType.BLUETOOTH, btStatus)
    }

    // Check notification permission
    refreshNotificationStatus()
  }

  /**
   * Resolves the status when permission is not granted.
   * Checks if permission is permanently denied.
   */
  private fun resolveDeniedStatus(references: Array<String>): PermissionStatusEnum {
    // A single permanently denied reference is enough. For a type with references A and B, where
    // only B is permanently denied, the result is DISABLED rather than DENIED.
    val isPermanentlyDenied = references.any { reference ->
      PermissionRequester.isPermanentlyDenied(requireActivity(), reference)
    }
    return if (isPermanentlyDenied) {
      PermissionStatusEnum.DISABLED
    } else {
      PermissionStatusEnum.DENIED
    }
  }

  override fun onPermissionsResult(
    requestCode: Int,
    results: Map<String, Boolean>,
    allPermissionsHandled: Boolean,
  ) {
    // The request code is the ordinal sent at the request site, so the request and this lookup
    // must use the same enum order.
    val permissionType = PermissionType.entries[requestCode]
    // Any false makes the whole type denied. For example, {A=true, B=false} gives DENIED. An empty
    // map has no false value, so it counts as granted.
    val isDenied = results.containsValue(false)
    // The same decision feeds two enums: the status shown on screen and the state logged to
    // analytics.
    val (status, state) = if (isDenied) {
      PermissionStatusEnum.DENIED to PermissionState.DENIED
    } else {
      PermissionStatusEnum.GRANTED to PermissionState.GRANTED
    }

    viewModel.analyticsRepository.logEvent(
      getAnalyticsPermissionEvent(
        permissionType,
        state,
        PermissionPlace.SETTING,
      ),
    )
    viewModel.setPermissionStatus(permissionType, status)
  }

  override fun onRationaleRequired(
    requestCode: Int,
    results: List<String>,
  ) {
    val permissionType = PermissionType.entries[requestCode]
    // When a rationale is required, the permission is marked DISABLED, the same status that later
    // routes taps to the settings dialog.
    viewModel.setPermissionStatus(permissionType, PermissionStatusEnum.DISABLED)
  }

  /**
   * Handles permission action based on current status.
   * For granted/disabled permissions, opens settings dialog.
   * For denied permissions, requests the permission.
   */
  override fun onPermissionAction(
    permissionType: PermissionType,
    permissionStatus: PermissionStatusEnum,
  ) {
    // GRANTED and DISABLED cannot be changed from inside the app, so both go to system settings;
    // only DENIED triggers a new runtime request.
    when (permissionStatus) {
      PermissionStatusEnum.DISABLED, PermissionStatusEnum.GRANTED -> {
        showSettingsDialog(permissionType)
      }
      PermissionStatusEnum.DENIED -> {
        // Before Android 13 there is no runtime notification permission to request, so even a
        // denied notification status goes to settings.
        if (permissionType == PermissionType.NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
          showSettingsDialog(permissionType)
        } else {
          // Sends the ordinal as the request code; onPermissionsResult and onRationaleRequired
          // turn it back into the type.
          PermissionRequester.requestPermissions(this, permissionType.references, permissionType.ordinal)
        }
      }
    }
  }

  /**
   * Checks and updates notification permission using legacy API (pre-Android 13).
   */
  fun updateNotificationPermission() {
    val status = if (areNotificationsEnabledFully()) {
      PermissionStatusEnum.GRANTED
    } else {
      // On this legacy path the status is only ever GRANTED or DISABLED, never DENIED, since there
      // is no runtime request that could be retried.
      PermissionStatusEnum.DISABLED
    }
    viewModel.setPermissionStatus(PermissionType.NOTIFICATION, status)
  }

  /**
   * Checks and updates notification permission using modern API (Android 13+).
   */
  fun checkNotificationPermission() {
    val status = if (KnownPermissions.isNotificationsPermitted(requireContext())) {
      PermissionStatusEnum.GRANTED
    } else {
      // From Android 13 notifications follow the same rule as the other permissions: a permanent
      // denial gives DISABLED and anything else gives DENIED.
      resolveDeniedStatus(PermissionType.NOTIFICATION.references)
    }
    viewModel.setPermissionStatus(PermissionType.NOTIFICATION, status)
  }

  /**
   * Refreshes notification status using the appropriate API for the Android version.
   */
  private fun refreshNotificationStatus() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      checkNotificationPermission()
    } else {
      updateNotificationPermission()
    }
  }

  /**
   * Tracks permission primer analytics event.
   */
  private fun trackPermissionPrimer(
    permissionType: PermissionType,
    isGranted: Boolean,
  ) {
    val state = PermissionState.getState(isGranted)
    viewModel.analyticsRepository.logEvent(
      getAnalyticsPermissionPrimer(permissionType, state),
    )
  }

  /**
   * Checks if notifications are fully enabled, including all notification channels.
   */
  private fun areNotificationsEnabledFully(): Boolean {
    // Notifications switched off for the whole app means not enabled, whatever the channels say.
    if (!notificationManager.areNotificationsEnabled()) return false

    // Channels exist from Android 8. With three channels, if one is set to IMPORTANCE_NONE the
    // result is false and the status becomes DISABLED. With no channels at all, the result is
    // true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channels = notificationManager.notificationChannels
      val hasDisabledChannel = channels.any { channel ->
        channel.importance == NotificationManager.IMPORTANCE_NONE
      }
      return !hasDisabledChannel
    }
    return true
  }

  /**
   * Shows a dialog directing the user to app settings to change a permission.
   */
  fun showSettingsDialog(permissionType: PermissionType) {
    // The label comes from the view model's entry for this type and is put into both the dialog
    // title and the message.
    val permissionLabel = getString(viewModel.getPermission(permissionType).titleRes)
    AlertDialog.Builder(requireContext())
      .setTitle(getString(R.string.fragment_permissions_settings_dialog_title, permissionLabel))
      .setMessage(getString(R.string.fragment_permissions_settings_dialog_message, permissionLabel))
      .setPositiveButton(R.string.permission_open_system_settings) { di, _ ->
        trackPermissionPrimer(permissionType, true)
        PermissionRequester.openAppSettings(requireContext())
        di.dismiss()
      }
      .setNegativeButton(R.string.global_cancel) { di, _ ->
        trackPermissionPrimer(permissionType, false)
        di.dismiss()
      }
      .show()
  }

  companion object {
    /**
     * Creates a new instance of PermissionsFragment.
     */
    fun create(): PermissionsFragment = PermissionsFragment()
  }
}
