package com.daldevio.base.entities

import android.Manifest
import android.os.Build

/**
 * A permission the app asks for, with the Android permissions ([references]) it stands for on this
 * device's API level. A type that needs no runtime permission here has no references.
 */
enum class PermissionType(val references: Array<String>) {
  LOCATION(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
  CAMERA(arrayOf(Manifest.permission.CAMERA)),
  BLUETOOTH(
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
      arrayOf(Manifest.permission.BLUETOOTH)
    }
  ),
  NOTIFICATION(
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else arrayOf()
  ),
  LOCATION_WITH_BACKGROUND(
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
      )
    } else {
      arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
  ),
}
