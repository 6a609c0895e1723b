/*
 * Wraps version-dependent platform reads: a package's version code as a Number (the long code on
 * API 28 and later, the int code below), and an activity's referrer.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build

fun PackageInfo.getVersionCodeCompat(): Number {
    return versionCodeCompat
}

@Suppress("DEPRECATION")
@get:JvmName("versionCodeCompatValue")
private val PackageInfo.versionCodeCompat: Number
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode

fun getReferrerCompat(activity: Activity): Uri? {
    return activity.referrer
}
