/*
 * Plain exception with a fixed message that the cloud connection is unverified.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class ServerConnectionException() : Exception(
    "Connection to the cloud is not verified."
)
