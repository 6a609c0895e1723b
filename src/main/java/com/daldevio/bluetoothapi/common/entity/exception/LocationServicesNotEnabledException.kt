/*
 * Plain exception with a fixed message that location services are disabled.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class LocationServicesNotEnabledException() : Exception(
    "Location services are not enabled"
)
