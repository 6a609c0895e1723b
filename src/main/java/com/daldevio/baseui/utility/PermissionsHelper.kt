/*
 * Wraps Android runtime permission requests made from fragments. requestPermissionOrCall and
 * requestPermissions split the wanted permissions into already granted and missing ones. Granted
 * ones are reported to the fragment's PermissionCheckListener at once. Missing ones go either
 * through a rationale dialog, whose answer comes back as a fragment result under
 * PERMISSION_DIALOG_REQUEST_KEY, or straight to the system request. The fragment then passes the
 * system's result arrays to handlePermissionsResult or handlePermissionsResultSafe, which turn
 * them into a map. A per-permission "first time asking" flag in Preferences is the shared state:
 * it is cleared before each system request, and together with the rationale flag it decides
 * whether a permission counts as disabled.
 */
package com.daldevio.baseui.utility

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.ScreenEvents.CameraPermissionScreenEvent
import com.daldevio.base.analytics.ScreenEvents.LocationPermissionScreenEvent
import com.daldevio.base.analytics.ScreenEvents.NearbyDiffusersPermissionScreenEvent
import com.daldevio.base.analytics.ScreenEvents.NotificationPermissionScreenEvent
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.openAppSystemSettings
import unnamed.CustomDialogWithIconArgs
import com.daldevio.baseui.dialog.CustomDialogWithIcon
import com.daldevio.baseui.dialog.DialogWithIconResult
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import androidx.core.content.ContextCompat as ContextColors
import androidx.fragment.app.clearFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.daldevio.base.R
import androidx.appcompat.app.AlertDialog.Builder as MessageDialogBuilder
import androidx.core.app.ActivityCompat

class PermissionsHelper {

    /**
     * One request can reach onPermissionCheckFinished twice. The first call reports the
     * already-granted permissions, with allPermissionsHandled false when others were still
     * missing. The second call reports the system result, once the fragment forwards it through a
     * handle method.
     */
    interface PermissionCheckListener {
        fun onPermissionCheckFinished(requestCode: Int, results: Map<String, Boolean>, allPermissionsHandled: Boolean)
        /**
         * Receives only denied permissions that were asked before and show no rationale. Only
         * handlePermissionsResultSafe calls it.
         */
        fun onPermissionDisabled(requestCode: Int, results: List<String>)
    }


    interface PermissionRunListener {
        fun onPermissionFinished(isAllowed: Boolean)
    }

    companion object : KoinComponent {

        const val REQUEST_PERMISSIONS = 100

        /**
         * ContextColors is an import alias of ContextCompat. The result is true only when the
         * permission is currently granted.
         */
        fun checkGrantedPermission(context: Context, permission: String) =
            ContextColors.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        /**
         * Passes the system result straight through with allPermissionsHandled true. Disabled
         * permissions are not checked here.
         */
        fun <T> handlePermissionsResult(fragment: T, requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
                where T : Fragment, T : PermissionCheckListener {
            fragment.onPermissionCheckFinished(requestCode, permissions.translateResults(grantResults), true)
        }

        fun <T> handlePermissionsResultSafe(fragment: T, requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
                where T : Fragment, T : PermissionCheckListener {
            val results = permissions.translateResults(grantResults)
            // The disabled subset is computed before any callback runs. The fragment first gets
            // the full results, and then gets onPermissionDisabled only when the subset is
            // non-empty.
            val disabledPermissions = getDisabledPermissions(fragment, results)

            fragment.onPermissionCheckFinished(requestCode, results, true)

            if (disabledPermissions.isNotEmpty()) {
                fragment.onPermissionDisabled(requestCode, disabledPermissions)
            }
        }

        /**
         * The same key is used for the dialog args, the listener registration and both clears. A
         * newer registration replaces an older listener on that key.
         */
        private const val PERMISSION_DIALOG_REQUEST_KEY = "com.daldevio.android.request_key.permission_dialog"

        /**
         * Denied permissions for which no rationale is shown anymore and which were already asked before.
         */
        private fun getDisabledPermissions(fragment: Fragment, permissions: Map<String, Boolean>): List<String> {
            // Resolved through Koin, because the companion object is a KoinComponent.
            val prefs = get<Preferences>()
            return permissions.filterNot { it.value }
                .filterNot { ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), it.key) }
                .filterNot { prefs.isFirstTimeAskingPermission(it.key) }
                .map { it.key }
        }

        /**
         * Marks each permission as asked. This runs right before every system request, so a later
         * denial without a rationale can be classified as disabled.
         */
        private fun updateFirstTimePermissions(permissions: List<String>) {
            val prefs = get<Preferences>()
            permissions.forEach {
                if (prefs.isFirstTimeAskingPermission(it)) {
                    prefs.setFirstTimeAskingPermission(it, false)
                }
            }
        }

        /**
         * Pairs each name with the grant code at the same index. PERMISSION_GRANTED is 0, so
         * ["A","B"] with [0,-1] gives {A=true, B=false}. A shorter code array throws
         * IndexOutOfBoundsException. Duplicate names collapse into one entry, and the last code
         * wins.
         */
        private fun Array<out String>.translateResults(grantedOrDenied: IntArray) =
            mapIndexed { i, permission -> permission to (grantedOrDenied[i] == PackageManager.PERMISSION_GRANTED) }.toMap()

        /**
         * @param fragment Implementation which will handle callback on permissions check.
         */
        fun <T> requestPermissionOrCall(
            fragment: T,
            permissionType: PermissionType,
            requestCode: Int,
            rationaleTitle: CharSequence,
            rationaleMessage: CharSequence,
            @DrawableRes rationaleIcon: Int,
            isPermissionGrantedRunner: ((Boolean) -> Unit)?
        ) where T : Fragment, T : PermissionCheckListener {
            val analytics = get<AnalyticsRepository>()
            val prefs = get<Preferences>()
            val askPermissions = mutableListOf<String>()
            val grantedPermissions = mutableListOf<String>()
            // Each permission string of the type is sorted by its current grant state.
            permissionType.references.forEach {
                if (!checkGrantedPermission(fragment.requireContext(), it)) {
                    askPermissions += it
                } else {
                    grantedPermissions += it
                }
            }

            if (askPermissions.isNotEmpty()) {
                // A single missing permission that needs a rationale, or that was never asked, is
                // enough to send the whole missing set through the dialog.
                val shouldShowDialog = askPermissions.any { ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), it) }
                val isFirstAsk = askPermissions.any { prefs.isFirstTimeAskingPermission(it) }

                if (shouldShowDialog || isFirstAsk) {
                    // LOCATION_WITH_BACKGROUND logs the same screen event as LOCATION.
                    when (permissionType) {
                        PermissionType.LOCATION -> analytics.logScreen(LocationPermissionScreenEvent())
                        PermissionType.CAMERA -> analytics.logScreen(CameraPermissionScreenEvent())
                        PermissionType.BLUETOOTH -> analytics.logScreen(NearbyDiffusersPermissionScreenEvent())
                        PermissionType.NOTIFICATION -> analytics.logScreen(NotificationPermissionScreenEvent())
                        PermissionType.LOCATION_WITH_BACKGROUND -> analytics.logScreen(LocationPermissionScreenEvent())
                    }

                    showRationaleDialog(
                        fragment, requestCode, rationaleTitle, rationaleMessage,
                        rationaleIcon, askPermissions, isPermissionGrantedRunner
                    )
                } else {
                    // Without a dialog the flags are cleared and the system is asked directly.
                    // This is the same path as requestPermissions.
                    updateFirstTimePermissions(askPermissions)
                    fragment.requestPermissions(askPermissions.toTypedArray(), requestCode)
                }
            }

            // doesn't need to request some permissions
            if (grantedPermissions.isNotEmpty()) {
                // Runs synchronously, even while the rationale dialog is still open. Example:
                // CAMERA granted and LOCATION missing gives {CAMERA=true} with false. LOCATION is
                // reported later through a handle method, and only if the user accepts the dialog.
                fragment.onPermissionCheckFinished(requestCode, grantedPermissions.associateWith { true }, askPermissions.isEmpty())
            }
        }

        /**
         * Same granted/missing split as requestPermissionOrCall, but with no rationale dialog and
         * no analytics. Missing permissions are always sent to the system.
         */
        fun <T> requestPermissions(
            fragment: T,
            permissionTypes: Array<String>,
            requestCode: Int
        ) where T : Fragment, T : PermissionCheckListener {
            val askPermissions = mutableListOf<String>()
            val grantedPermissions = mutableListOf<String>()
            permissionTypes.forEach {
                if (!checkGrantedPermission(fragment.requireContext(), it)) {
                    askPermissions += it
                } else {
                    grantedPermissions += it
                }
            }

            if (askPermissions.isNotEmpty()) {
                updateFirstTimePermissions(askPermissions)
                fragment.requestPermissions(askPermissions.toTypedArray(), requestCode)
            }

            // doesn't need to request some permissions
            if (grantedPermissions.isNotEmpty()) {
                fragment.onPermissionCheckFinished(requestCode, grantedPermissions.associateWith { true }, askPermissions.isEmpty())
            }
        }

        private fun <T> showRationaleDialog(
            fragmentWithCompletion: T,
            requestCode: Int,
            rationalTitle: CharSequence,
            rationalMessage: CharSequence,
            @DrawableRes rationaleIcon: Int,
            dialogPermissions: List<String>,
            isPermissionGrantedRunner: ((Boolean) -> Unit)?
        ) where T : Fragment, T : PermissionCheckListener {
            // When the fragment is not added, nothing is shown and no callback or runner fires.
            if (fragmentWithCompletion.isAdded) {
                // toString keeps only the plain text, so any spans in the title or message are
                // dropped.
                val strippedTitle = rationalTitle.toString()
                val strippedMessage = rationalMessage.toString()
                // Show explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                CustomDialogWithIcon.newInstance(
                    CustomDialogWithIconArgs(
                        strippedTitle,
                        strippedMessage,
                        rationaleIcon,
                        null,
                        null,
                        fragmentWithCompletion.getString(R.string.global_yes),
                        fragmentWithCompletion.getString(R.string.global_no_thanks),
                        PERMISSION_DIALOG_REQUEST_KEY
                    )
                ).also {
                    // Clears a result left by an earlier dialog. Otherwise the new listener could
                    // receive that old result as soon as it is registered.
                    fragmentWithCompletion.clearFragmentResult(PERMISSION_DIALOG_REQUEST_KEY)
                    // Registered on the fragment's parent fragment manager, which is the same
                    // manager the dialog is shown on below.
                    fragmentWithCompletion.setFragmentResultListener(PERMISSION_DIALOG_REQUEST_KEY) { _, data ->
                        val dialogResult = if (Build.VERSION.SDK_INT >= 33) {
                            data.getParcelable("com.daldevio.android.data.result", DialogWithIconResult::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            data.getParcelable<Parcelable>("com.daldevio.android.data.result") as? DialogWithIconResult
                        }

                        // Only the filled button counts as consent. The runner receives true
                        // before the system request is made, so it reports the dialog answer, not
                        // the final grant.
                        if (dialogResult == DialogWithIconResult.FILLED_BUTTON_PRESSED) {
                            updateFirstTimePermissions(dialogPermissions)
                            isPermissionGrantedRunner?.invoke(true)
                            fragmentWithCompletion.requestPermissions(dialogPermissions.toTypedArray(), requestCode)
                        } else {
                            isPermissionGrantedRunner?.invoke(false)
                        }

                        // Cleared after handling so the same answer is not delivered again.
                        fragmentWithCompletion.clearFragmentResult(PERMISSION_DIALOG_REQUEST_KEY)
                    }
                }.show(fragmentWithCompletion.parentFragmentManager, CustomDialogWithIcon::class.java.simpleName)
            }
        }

        /**
         * Applies the same rule as getDisabledPermissions to a single permission. It looks only at
         * the rationale flag and the first-time flag, not at whether the permission is granted.
         */
        fun isPermissionDisabled(activity: Activity, permission: String): Boolean {
            val prefs = get<Preferences>()
            val isShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            val isFirstTimeAsking = prefs.isFirstTimeAskingPermission(permission)
            return !isShowRationale && !isFirstTimeAsking
        }

        fun showDisabledPermissionDialog(fragment: Fragment, title: String, message: String) {
            // When the fragment is not added, no dialog is built.
            if (fragment.isAdded) {
                MessageDialogBuilder(fragment.requireContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.permission_open_system_settings) { dialog, _ ->
                        openAppSettings(fragment.requireContext())
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.global_cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }

        fun openAppSettings(context: Context) {
            // Delegates to the openAppSystemSettings extension on Context.
            context.openAppSystemSettings()
        }
    }

    @JvmField
    var pendingListener: PermissionCheckListener? = null

    fun dispatchPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Throws when no listener was set, for example after the instance was recreated and the
        // listener was not assigned again.
        val listener = pendingListener ?: throw RuntimeException("Request callback is null after rotation change!")
        listener.onPermissionCheckFinished(requestCode, permissions.translateResults(grantResults), true)
        // Cleared after one dispatch, so each assignment serves exactly one result.
        pendingListener = null
    }
}
