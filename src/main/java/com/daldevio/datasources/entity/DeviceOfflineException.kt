/*
 * Device-offline exception whose message is fixed by the constructor.
 */
package com.daldevio.datasources.entity

class DeviceOfflineException : Exception("Device is currently offline")
