/*
 * Context helpers: one reads a string resource in US English regardless of the device locale, the
 * other opens this app's page in system settings.
 */
package com.daldevio.base.utility

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import java.util.Locale

/**
 * Helper Extension function for getting English strings
 */
fun Context.getEnglishString(@StringRes resId: Int): String {
    // Copies the configuration so the receiver's own resources keep their locale; only the derived
    // context uses Locale.US.
    val config = Configuration(this@getEnglishString.resources.configuration)
    config.setLocale(Locale.US)
    val localizedContext = this@getEnglishString.createConfigurationContext(config)
    return localizedContext.resources.getString(resId)
}

fun Context.openAppSystemSettings() {
    val packageName = this.applicationInfo.packageName
    // The package: scheme URI tells the settings screen which app's details to show.
    val uri = Uri.parse("package:$packageName")
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
    startActivity(intent)
}
