/*
 * Screen-viewed event for the Bluetooth permission screen, passing only the name and leaving every
 * other argument to the base class.
 */
package com.daldevio.base.analytics

class BluetoothPermissionScreen : DefaultScreenViewedEvent("Bluetooth Permission Screen")
