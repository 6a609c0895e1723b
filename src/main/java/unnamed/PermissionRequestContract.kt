/*
 * Activity-result contract for asking one permission, reusing the multiple-permissions request
 * intent with a single-element array.
 */
package unnamed

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED

class PermissionRequestContract : ResultContract<String, Boolean>() {
    override fun createIntent(context: Context, input: String): Intent {
        return MultiplePermissionsContract.Companion.createRequestIntent(arrayOf(input))
    }

    /**
     * An already granted permission yields a synchronous true, so the intent need not run; null
     * defers to the launched request.
     */
    override fun getSynchronousResult(context: Context, input: String): ResultContract.SynchronousResult<Boolean>? =
        if (ContextPermissionChecker.checkSelfPermission(context, input) == PERMISSION_GRANTED) {
            ResultContract.SynchronousResult(true)
        } else {
            null
        }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return if (resultCode == RESULT_OK && intent != null) {
            val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
            // True if any grant result is PERMISSION_GRANTED; a missing extra, a result other than
            // RESULT_OK or a null intent gives false.
            grantResults?.any { it == PERMISSION_GRANTED } ?: false
        } else {
            false
        }
    }
}
