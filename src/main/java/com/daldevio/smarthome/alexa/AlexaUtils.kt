/*
 * Decides whether the installed Alexa app supports app-to-app linking, and sorts incoming redirect
 * URIs. The support check reads package info for one fixed package and compares its version code
 * with a minimum. The URI checks look at the encoded path, or at its last segment. The two
 * redirect links share a path and differ only in their final segment, which is what the two
 * redirect checks test.
 */
package com.daldevio.smarthome.alexa

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.net.toUri

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i

import timber.log.Timber

internal object AlexaUtils : Loggable {
    override val domain: Domain = Domain.SMARTHOME
    override val fileName: String = "AlexaAppUtils"
    private const val ALEXA_APP_SECTION_PATH = "settings/alexa"
    private const val ALEXA_PACKAGE_NAME = "com.amazon.dee.app"
    private const val ALEXA_APP_TARGET_ACTIVITY_NAME = "com.amazon.dee.app.ui.main.MainActivity"
    /**
     * The check uses strict greater-than, so a version code equal to this counts as unsupported.
     */
    private const val REQUIRED_MINIMUM_VERSION_CODE = 866607211

    val PURA_REDIRECT_APP_LINK: Uri =
        "https://mobile.app.example/settings/alexa/link/pura-code".toUri()

    val ALEXA_REDIRECT_APP_LINK: Uri =
        "https://mobile.app.example/settings/alexa/link/alexa-code".toUri()

    @JvmStatic
    fun isAlexaAppToAppSupported(context: Context): Boolean {
        try {
            // API 33 and later use the PackageInfoFlags overload; older releases use the int-flags
            // form.
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    ALEXA_PACKAGE_NAME,
                    PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                context.packageManager.getPackageInfo(ALEXA_PACKAGE_NAME, 0)
            }
            // From API 28 the long version code must exceed the minimum. Below 28, finding the
            // package at all counts as supported, because a missing package has already thrown.
            return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                info.longVersionCode > REQUIRED_MINIMUM_VERSION_CODE
            else info != null).also {
                Timber.i(this, "Is Alexa App supported: $it")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.i(this, "The Alexa App is not installed")
            return false
        }
    }


    fun isAlexaAppLink(uri: Uri): Boolean {
        // A null encoded path gives false. Any path containing the section text matches, for
        // example /settings/alexa/link/pura-code.
        return uri.encodedPath?.contains(ALEXA_APP_SECTION_PATH) ?: false
    }

    fun isPuraCodeRedirect(uri: Uri): Boolean {
        return "pura-code" == uri.lastPathSegment
    }

    fun isAlexaCodeRedirect(uri: Uri): Boolean {
        return "alexa-code" == uri.lastPathSegment
    }
}
