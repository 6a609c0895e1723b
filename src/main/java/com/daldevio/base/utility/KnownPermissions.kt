/*
 * Answers, at call time, whether runtime permissions or notification access are granted for the
 * given context, choosing checks by device API level. Each permission method returns true only
 * when every permission it checks is PERMISSION_GRANTED; nothing is requested or cached here.
 */
package com.daldevio.base.utility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import androidx.core.content.ContextCompat

object KnownPermissions {
    /**
     * Both branches check ACCESS_FINE_LOCATION, so the result is the same on every API level.
     */
    fun isLocationPermitted(context: Context): Boolean = (
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // API 29
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            } else {
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
            ) == PackageManager.PERMISSION_GRANTED

    /**
     * Below API 29 there is no separate background permission, so fine location is checked; from
     * 29 on ACCESS_BACKGROUND_LOCATION alone decides.
     */
    fun isBackgroundLocationPermitted(context: Context) = (
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // API 29
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            } else {
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
            }
            ) == PackageManager.PERMISSION_GRANTED

    fun isCameraPermitted(context: Context) = (
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            ) == PackageManager.PERMISSION_GRANTED

    /**
     * Reads the app's notification setting through NotificationManagerCompat rather than checking
     * a runtime permission.
     */
    fun isNotificationsPermitted(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * From API 31 both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted; earlier only
     * BLUETOOTH is checked.
     */
    fun isBluetoothPermitted(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31
            (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
        }
    }
}
