/*
 * Three firmware statuses, carried by the OTA screen state's bleCarFirmwareState.
 */
package com.daldevio.bleapi.car.entities

enum class BLECarFirmwareState {
    UP_TO_DATE,
    NEEDS_UPDATE,
    CHECKING_FOR_UPDATE
}
