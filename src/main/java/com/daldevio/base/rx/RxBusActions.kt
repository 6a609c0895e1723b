package com.daldevio.base.rx

/**
 *
 * Static class that contains action constants useful for the app's internal RxBus.
 */
object RxBusActions {

    /**
     * Publisher and subscriber must use the same constant for bus events to match.
     */
    const val BUS_ACTION_BLE_DEVICE_CONFIGURATION_ERROR =
        "com.daldevio.android.bus_action.ble_device_configuration_error"

    const val BUS_ACTION_BLE_DEVICE_CONFIGURATION_STEP =
        "com.daldevio.android.bus_action.ble_device_configuration_step"
}
