package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens external URLs in a Custom Tab or in the default browser.
 */
class UrlLauncher(@JvmField var context: Context) {

    /**
     * Opens the given Uri in a Chrome Custom Tab.
     *
     * @param uri The URI to open
     */
    fun openInCustomTab(uri: Uri) {
        val customTabsIntent = CustomTabsIntent.Builder().build()
        // Assignment replaces any flags the builder set; NEW_TASK lets a non-Activity context
        // start the tab.
        customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        customTabsIntent.launchUrl(context, uri)
    }

    /**
     * Opens the given Uri in the default browser.
     *
     * @param uri The URI to open
     */
    fun openInBrowser(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = uri
            // Same flag as the Custom Tab path, for the same non-Activity context case.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }
}
