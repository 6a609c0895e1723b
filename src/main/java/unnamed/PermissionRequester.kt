/*
 * Runs the Android runtime-permission flow for fragments: it splits requested permissions into
 * already granted and still needed, asks for the rest either directly or behind a rationale
 * dialog, and reports outcomes through PermissionResultCallback. The hosting fragment must
 * implement that interface, because the helpers cast the fragment to it. A per-permission "first
 * time asking" flag in Preferences is combined with shouldShowRequestPermissionRationale to tell a
 * fresh request from a permanent denial. The request methods clear that flag before the system
 * request starts, so that a later denial can be classified. System results come back through
 * handlePermissionResult, or through onRequestPermissionsResult when pendingCallback has been set
 * beforehand.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.CameraPermissionScreenEvent
import com.daldevio.base.analytics.LocationPermissionScreenEvent
import com.daldevio.base.analytics.NearbyDiffusersPermissionScreenEvent
import com.daldevio.base.analytics.NotificationPermissionScreenEvent
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.dialog.CustomDialogWithIcon
import com.daldevio.baseui.dialog.DialogWithIconResult as DialogResult
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PermissionRequester {

    /**
     * The companion methods cast the fragment to this type, so a fragment that does not implement
     * it fails with a ClassCastException.
     */
    interface PermissionResultCallback {
        fun onPermissionsResult(
            requestCode: Int,
            results: Map<String, Boolean>,
            allGranted: Boolean
        )

        /**
         * Invoked from handlePermissionResult only when at least one denied permission now counts
         * as permanently denied.
         */
        fun onRationaleRequired(requestCode: Int, rationalePermissions: List<String>)
    }

    // Receives the result of the system permission request that is currently pending.
    var pendingCallback: PermissionResultCallback? = null

    /**
     * Each pending callback is used once: it is invoked and then cleared. If no callback is set, a
     * RuntimeException is thrown before any result is mapped.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val callback = pendingCallback
            ?: throw RuntimeException("Request callback is null after rotation change!")
        val results = mapResults(permissions, grantResults)
        callback.onPermissionsResult(requestCode, results, true)
        pendingCallback = null
    }

    /**
     * Acting as a KoinComponent lets get() resolve Preferences and AnalyticsRepository when each
     * helper runs.
     */
    companion object PermissionHelper : KoinComponent {

        /**
         * The same key is passed to the rationale dialog and used for the listener, so the
         * dialog's result reaches showRationaleDialog.
         */
        private const val PERMISSION_DIALOG_REQUEST_KEY =
            "com.daldevio.android.request_key.permission_dialog"
        const val REQUEST_PERMISSIONS = 100


        /**
         * Pairs each permission with the grant code at the same index. For example, [A, B] with
         * codes [PERMISSION_GRANTED, PERMISSION_DENIED] gives {A=true, B=false}. The grant array
         * is expected to be at least as long as the permission array.
         */
        fun mapResults(
            permissions: Array<out String>,
            grantResults: IntArray
        ) : Map<String, Boolean> {
            val map = HashMap<String, Boolean>()

            permissions.forEachIndexed { index, permission ->
                map[permission] = grantResults[index] == PackageManager.PERMISSION_GRANTED
            }

            return map
        }


        fun openAppSettings(context: Context) {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // The package: URI targets this app's own details screen instead of the general
                // settings list.
                val uri = Uri.parse("package:" + context.applicationInfo.packageName)
                data = uri
                context.startActivity(this)
            }
        }


        /**
         * Collects the permanently denied permissions first and reports the full result map next.
         * onRationaleRequired follows only when that list is non-empty, so the fragment can offer
         * a route to settings.
         */
        fun handlePermissionResult(
            fragment: Fragment,
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray,
        ) {
            val results = mapResults(permissions, grantResults)

            val rationalePermissions = getPermanentlyDeniedPermissions(fragment, results)

            val callback = fragment as PermissionResultCallback
            callback.onPermissionsResult(requestCode, results, true)
            if (rationalePermissions.isNotEmpty()) {
                callback.onRationaleRequired(requestCode, rationalePermissions)
            }
        }


        fun isPermissionGranted(context: Context, permission: String) : Boolean {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }


        /**
         * A permission counts as permanently denied when the system offers no rationale and it has
         * been asked before. Example: shouldShow=false and firstTimeAsking=false gives true. If
         * either value is true, the result is false.
         */
        fun isPermanentlyDenied(activity: Activity, permission: String) : Boolean {
            val preferences: Preferences = get()

            val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            val firstTimeAsking = preferences.isFirstTimeAskingPermission(permission)

            return !shouldShow && !firstTimeAsking
        }


        /**
         * Writes only the flags still set, so repeated calls leave already-asked permissions
         * untouched.
         */
        fun markPermissionsAsAsked(permissions: List<String>) {
            val preferences: Preferences = get()
            permissions.forEach { permission ->
                if (preferences.isFirstTimeAskingPermission(permission)) {
                    preferences.setFirstTimeAskingPermission(permission, false)
                }
            }
        }


        /**
         * Keeps denied entries that have no rationale and are not first-time. Example: {A=false,
         * B=true, C=false}, where A still shows a rationale, yields [C] if C was asked before.
         */
        fun getPermanentlyDeniedPermissions(
            fragment: Fragment,
            permissionsResults: Map<String, Boolean>
        ) : MutableList<String> {
            val preferences: Preferences = get()

            return permissionsResults.filter {
                !it.value
            }.filter {
                !ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), it.key) &&
                        !preferences.isFirstTimeAskingPermission(it.key)
            }.map {
                it.key
            }.toMutableList()
        }


        /**
         * For a permission type, asks for missing permissions and shows the rationale dialog when
         * it is warranted. Already granted ones are reported at once through the fragment's
         * callback.
         */
        fun requestPermissionWithRationale(
            fragment: Fragment,
            permissionType: PermissionType,
            requestCode: Int,
            rationaleTitle: CharSequence,
            rationaleMessage: CharSequence,
            iconId: Int,
            onDeclined: ((Boolean) -> Unit)? = null
        ) {
            val analytics: AnalyticsRepository = get()
            val preferences: Preferences = get()

            val toRequest = mutableListOf<String>()
            val granted = mutableListOf<String>()

            permissionType.references.forEach { permission ->
                if (!isPermissionGranted(fragment.requireContext(), permission)) {
                    toRequest.add(permission)
                } else {
                    granted.add(permission)
                }
            }

            if (toRequest.isNotEmpty()) {
                // The dialog is shown if any missing permission either has a system rationale or
                // has never been asked.
                val rationaleCheck =
                    toRequest.any {
                        ActivityCompat.shouldShowRequestPermissionRationale(
                            fragment.requireActivity(),
                            it
                        )
                    }
                val permissionCheck = toRequest.any {
                    preferences.isFirstTimeAskingPermission(it)
                }
                if (rationaleCheck || permissionCheck) {
                    // The when covers every listed type, and both location variants log the same
                    // location screen event.
                    when(permissionType) {
                        PermissionType.LOCATION ->
                            analytics.logScreen(LocationPermissionScreenEvent())
                        PermissionType.CAMERA ->
                            analytics.logScreen(CameraPermissionScreenEvent())
                        PermissionType.BLUETOOTH ->
                            analytics.logScreen(NearbyDiffusersPermissionScreenEvent())
                        PermissionType.NOTIFICATION ->
                            analytics.logScreen(NotificationPermissionScreenEvent())
                        PermissionType.LOCATION_WITH_BACKGROUND ->
                            analytics.logScreen(LocationPermissionScreenEvent())
                    }
                    showRationaleDialog(
                        fragment, requestCode,
                        rationaleTitle, rationaleMessage, iconId, toRequest, onDeclined
                    )
                } else {
                    // Without a rationale or a first-time case, the system request is made
                    // directly. The flag is cleared first so that a denial is later classified as
                    // permanent.
                    markPermissionsAsAsked(toRequest)
                    fragment.requestPermissions(toRequest.toTypedArray(), requestCode)
                }
            }
            if (granted.isNotEmpty()) {
                // Granted permissions are reported right away, before any system result arrives
                // for the others. allGranted is true only when nothing needed requesting.
                val results = granted.associateWith {
                    true
                }
                (fragment as PermissionResultCallback).onPermissionsResult(requestCode, results, toRequest.isEmpty())
            }
        }


        /**
         * Same split as requestPermissionWithRationale, but it never shows a dialog or logs
         * analytics.
         */
        fun requestPermissions(fragment: Fragment, permissionTypes: Array<String>, requestCode: Int) {
            val toRequest = mutableListOf<String>()
            val granted = mutableListOf<String>()

            permissionTypes.forEach { permission ->
                if (!isPermissionGranted(fragment.requireContext(), permission)) {
                    toRequest.add(permission)
                } else {
                    granted.add(permission)
                }
            }

            if (toRequest.isNotEmpty()) {
                markPermissionsAsAsked(toRequest)
                fragment.requestPermissions(toRequest.toTypedArray(), requestCode)
            }
            if (granted.isNotEmpty()) {
                val results = granted.associateWith {
                    true
                }
                (fragment as PermissionResultCallback).onPermissionsResult(requestCode, results, toRequest.isEmpty())
            }
        }


        private fun onOpenSettingsClicked(fragment: Fragment, dialog: DialogInterface, which: Int) {
            openAppSettings(fragment.requireContext())
            dialog.dismiss()
        }

        private fun onCancelClicked(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }


        fun showSettingsDialog(fragment: Fragment, title: String, message: String) {
            // Guards against requireContext throwing when the fragment is not attached.
            if (fragment.isAdded) {
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.permission_open_system_settings) { dialog, which ->
                        onOpenSettingsClicked(fragment, dialog, which)
                    }
                    .setNegativeButton(R.string.global_cancel) { dialog, which ->
                        onCancelClicked(dialog, which)
                    }
                    .show()
            }
        }


        /**
         * The dialog's result is delivered through the parent FragmentManager. Pressing the filled
         * button marks the permissions as asked, calls onDeclined(true) and starts the system
         * request. Any other result calls onDeclined(false).
         */
        fun showRationaleDialog(
            fragment: Fragment,
            requestCode: Int,
            title: CharSequence,
            message: CharSequence,
            iconId: Int,
            permissions: List<String>,
            onDeclined: ((Boolean) -> Unit)? = null
        ) {
            if (fragment.isAdded) {
                val dialog: DialogFragment = CustomDialogWithIcon.newInstance(
                    CustomDialogWithIconArgs(
                        title.toString(),
                        message.toString(),
                        iconId,
                        btnFilledText = fragment.getString(R.string.global_yes),
                        btnOutlinedText = fragment.getString(R.string.global_no_thanks),
                        requestKey = PERMISSION_DIALOG_REQUEST_KEY
                    )
                )
                with(fragment) {
                    // Any listener left from an earlier dialog under this key is removed before
                    // the new one is registered.
                    parentFragmentManager.clearFragmentResultListener(PERMISSION_DIALOG_REQUEST_KEY)
                    // Registering with the fragment as LifecycleOwner ties the listener to that
                    // fragment's lifecycle.
                    parentFragmentManager.setFragmentResultListener(PERMISSION_DIALOG_REQUEST_KEY, this) { _, bundle ->
                        val result: DialogResult? =
                            when {
                                // Android 13 and later use the typed getParcelable. Older versions
                                // read an untyped Parcelable and cast it, and a wrong type becomes
                                // null.
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                                    bundle.getParcelable(
                                        "com.daldevio.android.data.result",
                                        DialogResult::class.java
                                    )
                                }
                                else -> {
                                    bundle.getParcelable<Parcelable>("com.daldevio.android.data.result") as? DialogResult
                                }
                            }
                        when (result) {
                            DialogResult.FILLED_BUTTON_PRESSED -> {
                                markPermissionsAsAsked(permissions)
                                onDeclined?.invoke(true)
                                // Inside with(fragment), this two-argument call resolves to the
                                // Fragment's own requestPermissions, not the three-argument helper
                                // above.
                                requestPermissions(permissions.toTypedArray(), requestCode)
                            }
                            else -> {
                                onDeclined?.invoke(false)
                            }
                        }
                        // Clearing the stored result keeps it from being delivered again to a
                        // later listener on the same key.
                        parentFragmentManager.clearFragmentResult(PERMISSION_DIALOG_REQUEST_KEY)
                    }
                }
                // The dialog is shown on the parent FragmentManager, the same manager the listener
                // was registered on.
                dialog.show(
                    fragment.parentFragmentManager,
                    CustomDialogWithIcon::class.java.simpleName
                )
            }
        }

    }
}
