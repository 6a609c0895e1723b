/*
 * Shows the camera, location, Bluetooth and notification permission states on a settings screen
 * and lets the user change them. Each time the fragment starts, refreshPermissionStates works out
 * a PermissionStatus for each type and pushes it into the view model. When the user taps an item,
 * the layout calls back onPermissionStatusChanged. That either starts a runtime request or shows a
 * dialog that opens the system app settings. Runtime requests use the PermissionType ordinal as
 * request code. The result callbacks map that code back to a type, update the view model and log
 * analytics.
 */
package com.daldevio.android.settings.fragment

import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.PermissionsScreenEvent
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.baseui.fragment.BaseParentFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.DialogBuilder
import unnamed.FragmentPermissionsBinding
import unnamed.NotificationManagerHelper
import unnamed.PermissionItemListener
import unnamed.PermissionManager
import unnamed.PermissionStatus
import unnamed.PermissionsNavigator
import unnamed.PermissionsViewModel
import com.daldevio.android.R.string as SettingsStrings
import unnamed.ToolbarIndicator

class PermissionsFragment():
    BaseParentFragment<PermissionsViewModel, PermissionsNavigator>(),
    PermissionItemListener,
    PermissionManager.PermissionCallbacks
{
    override val viewModel: PermissionsViewModel by viewModel()
    // Lazy because requireContext only works once the fragment is attached; the first use is in
    // areNotificationsEnabled, reached from onStart.
    private val notificationManager by lazy {
        NotificationManagerHelper.from(requireContext())
    }

    // Set in onCreateView; any access before that fails with an uninitialized-property error.
    private lateinit var binding: FragmentPermissionsBinding

    // Reacts to a tap on a permission item, given its current status. A runtime request cannot
    // change GRANTED or DISABLED, so those go to the settings dialog. DENIED starts a new request
    // whose request code is permissionType.ordinal, and both result callbacks rely on that code to
    // find the type again.
    override fun onPermissionStatusChanged(permissionType: PermissionType, permissionStatus: PermissionStatus) {
        when (permissionStatus) {
            PermissionStatus.DISABLED, PermissionStatus.GRANTED -> {
                showSettingsDialog(permissionType)
            }

            PermissionStatus.DENIED -> {
                when {
                    (permissionType == PermissionType.NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) -> {
                        showSettingsDialog(permissionType)
                    }
                    else -> {
                        PermissionManager.requestPermissions(
                            this,
                            permissionType.references,
                            permissionType.ordinal,
                        )
                    }
                }
            }

            else -> Unit
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The system result is handed to PermissionManager together with this fragment, which is
        // also the PermissionManager.PermissionCallbacks given when requesting.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to the permission manager
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onMultiplePermissionsResult(
        requestCode: Int,
        result: Map<String, Boolean>,
        denied: Boolean
    ) {
        // The request code is the ordinal set in onPermissionStatusChanged, so it indexes straight
        // back into values(); a request made for the type at ordinal 1 returns code 1 and maps to
        // values()[1].
        val permissionType = PermissionType.values()[requestCode]

        // Map the result to the permission status and the analytics state
        when {
            // One refused entry is enough: a result of {a=true, b=false} yields DENIED for both
            // the status and the analytics state, while all true yields GRANTED. The place is
            // SETTING because the request came from this screen.
            result.containsValue(false) -> PermissionStatus.DENIED to PermissionState.DENIED
            else -> PermissionStatus.GRANTED to PermissionState.GRANTED
        }.let { (permissionStatus, permissionState) ->
            viewModel.analyticsRepository.logEvent(permissionEvent = AnalyticsEvent.getPermissionEvent(
                permissionType = permissionType,
                permissionState = permissionState,
                permissionPlace = PermissionPlace.SETTING
            ))

            viewModel.updatePermissionStatus(
                permissionType = permissionType,
                status = permissionStatus,
            )
        }
    }

    override fun onPermissionsResult(requestCode: Int, perms: List<String>) {
        // Marks the type found from the request code as DISABLED, whatever perms holds, so the
        // next tap on it leads to the settings dialog.
        PermissionType.values()[requestCode].let { permissionType ->
            viewModel.updatePermissionStatus(
                permissionType = permissionType,
                status = PermissionStatus.DISABLED,
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPermissionsBinding.inflate(inflater)
        binding.svm = viewModel
        binding.listener = this@PermissionsFragment

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Refreshing in onStart rather than once in onViewCreated picks up changes made in system
        // settings after openAppSettings, because onStart runs again when the screen becomes
        // visible.
        refreshPermissionStates()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBaseActivity().setupToolbar(
            backIndicatorType = ToolbarIndicator.INDICATOR_BACK,
            toolBar = binding.toolbarLayout.toolbar,
            toolbarTitle = getString(SettingsStrings.title_permissions)
        )

        viewModel.logScreenEvent(PermissionsScreenEvent())
    }

    private fun refreshPermissionStates() {
        // Each type follows the same rule: permitted gives GRANTED; otherwise DISABLED if any of
        // its references is permanently denied, else DENIED. For example, camera not permitted
        // with one reference permanently denied gives DISABLED.
        KnownPermissions.isCameraPermitted(requireContext()).let {
            if (!it) {
                PermissionType.CAMERA.references.any { ref ->
                    PermissionManager.isPermanentlyDenied(requireActivity(), ref)
                }.let { showDialogAllow ->
                    when {
                        showDialogAllow -> PermissionStatus.DISABLED
                        else -> PermissionStatus.DENIED
                    }
                }
            } else PermissionStatus.GRANTED
        }.let {
            viewModel.updatePermissionStatus(
                permissionType = PermissionType.CAMERA,
                status = it,
            )
        }

        KnownPermissions.isLocationPermitted(requireContext()).let {
            if (!it) {
                PermissionType.LOCATION.references.any { ref ->
                    PermissionManager.isPermanentlyDenied(requireActivity(), ref)
                }.let { showDialogAllow ->
                    when {
                        showDialogAllow -> PermissionStatus.DISABLED
                        else -> PermissionStatus.DENIED
                    }
                }
            } else PermissionStatus.GRANTED
        }.let {
            viewModel.updatePermissionStatus(
                permissionType = PermissionType.LOCATION,
                status = it,
            )
        }

        // Bluetooth is only evaluated on Android 12 and later; on older versions its status in the
        // view model is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            KnownPermissions.isBluetoothPermitted(requireContext()).let {
                if (!it) {
                    PermissionType.BLUETOOTH.references.any { ref ->
                        PermissionManager.isPermanentlyDenied(requireActivity(), ref)
                    }.let { showDialogAllow ->
                        when {
                            showDialogAllow -> PermissionStatus.DISABLED
                            else -> PermissionStatus.DENIED
                        }
                    }
                } else PermissionStatus.GRANTED
            }.let {
                viewModel.updatePermissionStatus(
                    permissionType = PermissionType.BLUETOOTH,
                    status = it,
                )
            }
        }

        updateNotificationState()
    }

    private fun updateNotificationState() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> updateNotificationPermissionState()
            else -> updateNotificationStateLegacy()
        }
    }

    // Without a runtime permission there is nothing to request, so this path yields only GRANTED
    // or DISABLED, never DENIED.
    private fun updateNotificationStateLegacy() {
        when {
            areNotificationsEnabled() -> PermissionStatus.GRANTED
            else -> PermissionStatus.DISABLED
        }.let {
            viewModel.updatePermissionStatus(
                permissionType = PermissionType.NOTIFICATION,
                status = it,
            )
        }
    }

    // Applies the same rule as the runtime permissions in refreshPermissionStates, on Android 13
    // and later where notifications need a runtime grant.
    private fun updateNotificationPermissionState() {
        when {
            KnownPermissions.isNotificationsPermitted(requireContext()) -> PermissionStatus.GRANTED
            else -> PermissionType.NOTIFICATION.references.any { ref ->
                PermissionManager.isPermanentlyDenied(requireActivity(), ref)
            }.let { showDialogAllow ->
                when {
                    showDialogAllow -> PermissionStatus.DISABLED
                    else -> PermissionStatus.DENIED
                }
            }
        }.let {
            viewModel.updatePermissionStatus(
                permissionType = PermissionType.NOTIFICATION,
                status = it,
            )
        }
    }

    // Counts as enabled only if the app-level switch is on and, on Android 8 and later, no channel
    // is blocked; one channel at IMPORTANCE_NONE makes this false. With no channels, none returns
    // true, so only the app-level switch decides.
    private fun areNotificationsEnabled(): Boolean = notificationManager.areNotificationsEnabled() && when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> notificationManager.getNotificationChannels().none { channel ->
            channel.importance == NotificationManager.IMPORTANCE_NONE
        }
        else -> true
    }

    private fun showSettingsDialog(permissionType: PermissionType) {
        // The title of the view model's item for this type fills both dialog texts. Either button
        // logs a primer event before dismissing.
        val permissionTitle = getString(viewModel.getPermissionItem(permissionType).getTitleRes())

        DialogBuilder(requireContext())
            .setTitle(getString(SettingsStrings.fragment_permissions_settings_dialog_title, permissionTitle))
            .setMessage(getString(SettingsStrings.fragment_permissions_settings_dialog_message, permissionTitle))
            .setPositiveButton(R.string.permission_open_system_settings) { dialog, which ->
                onSettingsPositiveClick(
                    permissionType = permissionType,
                    dialog = dialog,
                    which = which
                )
            }
            .setNegativeButton(R.string.global_cancel) { dialog, which ->
                onSettingsNegativeClick(
                    permissionType = permissionType,
                    dialog = dialog,
                    which = which
                )
            }
            .show()
    }

    private fun onSettingsPositiveClick(
        permissionType: PermissionType,
        dialog: DialogInterface,
        which: Int
    ) {
        logPermissionPrimer(
            permissionType = permissionType,
            isPermissionAccepted = true
        )

        // Opens the app's system settings; refreshPermissionStates reads the new state back when
        // onStart runs again.
        PermissionManager.openAppSettings(this)

        dialog.dismiss()
    }

    private fun onSettingsNegativeClick(
        permissionType: PermissionType,
        dialog: DialogInterface,
        which: Int
    ) {
        logPermissionPrimer(
            permissionType = permissionType,
            isPermissionAccepted = false
        )

        dialog.dismiss()
    }

    private fun logPermissionPrimer(
        permissionType: PermissionType,
        isPermissionAccepted: Boolean
    ) {
        // PermissionState.getState turns the accepted flag into the analytics state of the
        // settings-dialog choice.
        viewModel.analyticsRepository.logEvent(
            permissionEvent = AnalyticsEvent.getPermissionPrimer(
                permissionType = permissionType,
                permissionState = PermissionState.getState(isPermissionAccepted)
            )
        )
    }

    companion object {
        /**
         * @return new instance for the current fragment
         */
        fun newInstance(): PermissionsFragment = PermissionsFragment()
    }
}
