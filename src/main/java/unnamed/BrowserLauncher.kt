package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.daldevio.base.R

import java.util.ArrayList

object BrowserLauncher {
    // custom tabs names
    private const val LOCAL_PACKAGE = "com.google.android.apps.chrome"
    private const val STABLE_PACKAGE = "com.android.chrome"
    private const val BETA_PACKAGE = "com.chrome.beta"
    private const val DEV_PACKAGE = "com.chrome.dev"

    /**
     * Finds the package of an installed app that can open the uri and provides a
     * custom tabs service, preferring the Chrome builds, otherwise the first one found.
     *
     * @param uri     the url to open
     * @param context a context that can be used to get the PackageManager
     * @return the package name, or null if no such app is installed
     */
    @JvmStatic
    fun findCustomTabsPackage(uri: Uri, context: Context): String? {
        val pkgManager = context.packageManager
        // this will return a list of all apps that can handle the incoming uri
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // With no matching activity the list is empty and the method returns null.
        val openUrlActivities = pkgManager.queryIntentActivities(intent, 0)
        val browserPackageNames: MutableList<String> = ArrayList()
        for (activity in openUrlActivities) {
            val serviceIntent = Intent().apply {
                action = "android.support.customtabs.action.CustomTabsService"
                setPackage(activity.activityInfo.packageName)
            }
            // Only activities whose package also exposes the custom tabs service action are kept;
            // plain browsers without it are dropped.
            if (pkgManager.resolveService(serviceIntent, 0) != null) {
                val packageName = activity.activityInfo.packageName
                browserPackageNames.add(packageName)
            }
        }

        // A single candidate is returned as is, without the preference check below.
        if (browserPackageNames.isEmpty()) {
            return null
        } else if (browserPackageNames.size == 1) {
            return browserPackageNames[0]
        }
        // Preference order is stable, beta, dev, then local; if none match, the first package in
        // query order wins.
        return when {
            browserPackageNames.contains(STABLE_PACKAGE) -> STABLE_PACKAGE
            browserPackageNames.contains(BETA_PACKAGE) -> BETA_PACKAGE
            browserPackageNames.contains(DEV_PACKAGE) -> DEV_PACKAGE
            browserPackageNames.contains(LOCAL_PACKAGE) -> LOCAL_PACKAGE
            else -> {
                browserPackageNames[0]
            }
        }
    }

    /**
     * Will open a ChromeCustomTab if possible and if the browser is installed on the device
     *
     * @param url     the url to open
     * @param context a Context to search the package manager
     */
    @JvmStatic
    fun openUrl(url: String, context: Context) {
        val uri = Uri.parse(url)
        val pkgName = findCustomTabsPackage(uri, context)
        // When no package qualifies, an error dialog is shown and the url is not opened at all.
        if (pkgName != null) {
            val customTabsIntent = CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(ContextCompat.getColor(context, R.color.theme_toolbar_dark_bg))
                        .setNavigationBarColor(ContextCompat.getColor(context, R.color.global_bg_back))
                        .build()
                )
                // Customize entry/exit animations
                .setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left)
                .setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .build()

            // The custom tab is pinned to the package chosen above.
            customTabsIntent.intent.setPackage(pkgName)
            customTabsIntent.launchUrl(context, uri)
        } else {
            // No chrome custom tabs was found
            AlertDialog.Builder(context)
                .setTitle(R.string.global_error)
                .setMessage(R.string.error_no_web_browser)
                .setPositiveButton(R.string.global_ok, ::dismissDialog)
                .show()
        }
    }

    /**
     * This signature matches DialogInterface.OnClickListener, so it can be passed as
     * ::dismissDialog.
     */
    @JvmStatic
    fun dismissDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
