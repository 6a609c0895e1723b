/*
 * Plain exception with a fixed message that location permission is missing.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class LocationPermissionNotGrantedException() : Exception(
    "Location permission is not granted."
)
