/*
 * Status banner kinds for the car control screen, each with a numeric priority value.
 */
package com.daldevio.cardiffusercontrol.utility

enum class DiffuserControlCarStatusBannersType(val priorityValue: Int) {
    NO_INTERNET_CONNECTION(0),
    CONNECTION_TIPS(1),
    BATTERY_LOW(2),
    UNKNOWN_FRAGRANCE(3),
    FRAGRANCE_LOW(4),
    FIRMWARE_UPDATE_AVAILABLE(5),
}
