/*
 * Maps each car diffuser command to the integer code exposed through Command.cmd. Codes mix
 * decimal and hex and are not in declaration order, but every value is distinct, so each code
 * names one entry.
 */
package com.daldevio.bleapi.car.entities

import com.daldevio.bleapi.base.entities.Command

/**
 * Use cmd, not ordinal: GET_MOTION_SENSITIVITY sits at ordinal 10 but its code is 0x32.
 */
enum class BLECarDiffuserCommands(override val cmd: Int) : Command {
    SET_SECURITY_MODE(0),
    GET_DEVICE_DETAILS(1),
    SETUP_ENV(8),
    GET_ACCELEROMETER_DATA(0x21),
    GET_BATTERY_LEVEL(0x22),
    GET_FRAGRANCE_DETAILS(0x24),
    GET_FRAGRANCE_INTENSITY(0x2A),
    GET_ONBOARDED_FLAG(0x2C),
    GET_LED_BRIGHTNESS(0x34),
    GET_RUNNING_MODE(0x36),
    GET_MOTION_SENSITIVITY(0x32),
    SET_INTENSITY(0x20),
    /**
     * Written in decimal; 16 equals 0x10.
     */
    SET_DIFFUSER_NAME(16),
    SET_SLEEP_MODE(0x23),
    SET_INTENSITY_INTERVAL(0x25),
    SET_LED_BRIGHTNESS(0x35),
    SET_ONBOARDED_FLAG(0x27),
    SET_RUNNING_MODE(0x37),
    SET_MOTION_SENSITIVITY(0x33),
    SET_OTA_MODE(0x38),
    CLEAR__ONBOARDED_FLAG(0x2D),
    GET_CARTRIDGE_ID(0x3C),
    GET_SERIAL_ID(0x3D),
}
