/*
 * Tracks one runtime permission for an activity in an observable Compose state that starts from a
 * fresh check. refreshStatus re-runs that check, and a denied status records whether a rationale
 * should be shown.
 */
package unnamed

import android.app.Activity
import android.content.Context

internal class ActivityPermissionState(
    override val permission: String,
    private val context: Context,
    private val activity: Activity,
) : PermissionState {

    fun computeStatus(): PermissionStatus = when {
        // Only an explicit true counts as granted; false or null falls to Denied.
        PermissionChecks.isGranted(
            context,
            permission
        ) == true -> PermissionStatus.Granted
        else -> PermissionStatus.Denied(PermissionChecks.shouldShowRationale(activity, permission))
    }

    private val statusHolder = mutableStateOf(computeStatus())

    override var status: PermissionStatus
        get() = statusHolder.value
        set(value) {
            statusHolder.value = value
        }

    fun refreshStatus() {
        status = computeStatus()
    }

    var launcher: ResultLauncher? = null
}
