/*
 * Device categories. The DiffuserModel mapping never returns NONE.
 */
package com.daldevio.bleapi.base.entities

enum class BLEDeviceType {
    CAR_V1,
    CAR_PRO,
    HOME,
    NONE,
}
