/*
 * Names the device-setup steps; fragrance-selection results use it as their next step.
 */
package com.daldevio.devicesetup.entity

enum class DeviceSetupStepEnum {
    FRAGRANCE_SET,
    FRAGRANCE_REPLACE,
    ROOM_SELECTION,
    TIMEZONE_SELECTION,
    FINISH,
    SAVE_AND_FINISH,
    UPDATE_RESULT_AND_RETURN,
}
