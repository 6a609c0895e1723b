package com.daldevio.cardiffusercontrol.diffusersettings

/**
 * The rows of the car diffuser settings landing screen, in the order they are listed. Each row's
 * label is the entry at stringArrayIndex of R.array.car_diffuser_settings_landing_options.
 */
enum class DiffuserSettingsItemType(val stringArrayIndex: Int) {
    DIFFUSER_NAME(0),
    LED_BRIGHTNESS(1),
    MOTION_DETECTION(2),
    DIFFUSER_INFO(3),
    FIRMWARE_VERSION(4),
    FORGET_DIFFUSER(5),
}
