/*
 * Helpers that round a 0-to-1 fragrance intensity to two decimals and map it to a label string
 * resource, and that compare dotted major.minor.patch version strings. isCommandSupported checks
 * the receiver against a required version. The Properties helpers read the MAJOR, MINOR and PATCH
 * keys to build or compare a back-end firmware version.
 */
@file:JvmName("BLECarExtensionsKt")

package com.daldevio.bleapi.car.utility

import com.daldevio.base.R
import java.util.Properties
import kotlin.math.roundToInt

/**
 * Rounds in double arithmetic, so 0.456f becomes 45.6, then 46, then 0.46.
 */
fun Float.getTwoDigitPrecisionFragranceIntensityValue(): Float = ((this * 100.0).roundToInt() / 100.0).toFloat()

fun Float.getIntensityLabelId(): Int? {
    val curIntensity = getTwoDigitPrecisionFragranceIntensityValue()
    val minIntensity = BLECarDiffuserFanIntensity.SUBTLE.fanIntensityValue
    val midIntensity = BLECarDiffuserFanIntensity.MEDIUM.fanIntensityValue
    val maxIntensity = BLECarDiffuserFanIntensity.STRONG.fanIntensityValue
    return when {
        // Ranges share their bounds and the first match wins, so 0.25 is subtle and 0.75 is
        // medium; values below 0.1, including OFF at 0.0, or above 1.0 give null.
        curIntensity in minIntensity..(midIntensity / 2) -> R.string.fragrance_intensity_level_subtle
        curIntensity in (midIntensity / 2)..(maxIntensity * 0.75f) -> R.string.fragrance_intensity_level_medium
        curIntensity in (maxIntensity * 0.75f)..maxIntensity -> R.string.fragrance_intensity_level_strong
        else -> null
    }
}

/**
 * Expects at least three dot-separated parts; any non-numeric part makes the result false, and
 * parts after the third are ignored.
 */
fun String.isCommandSupported(commandFirmwareVersion: String): Boolean {
    // format the device command firmware version
    val (versionMajor, versionMinor, versionPatch) = this
        .split(".")
        .map { it.toIntOrNull() ?: return false }

    // format the incoming command firmware version
    val (deviceMajor, deviceMinor, devicePatch) = commandFirmwareVersion
        .split(".")
        .map { it.toIntOrNull() ?: return false }

    // compare major, then minor, then patch
    return when {
        // True when the receiver is at least the required version; "1.4.0" against "1.3.9" differs
        // at minor, and 4 > 3 gives true. Equal versions pass through the final >=.
        versionMajor != deviceMajor -> versionMajor > deviceMajor
        versionMinor != deviceMinor -> versionMinor > deviceMinor
        else -> versionPatch >= devicePatch
    }
}

/**
 * A missing key is formatted as the text "null".
 */
fun Properties.getBackEndFirmwareVersion() = String.format(
    "%s.%s.%s",
    this.getProperty(Constants.CAR_OTA_CONFIG_PROPERTY_MAJOR_KEY),
    this.getProperty(Constants.CAR_OTA_CONFIG_PROPERTY_MINOR_KEY),
    this.getProperty(Constants.CAR_OTA_CONFIG_PROPERTY_PATCH_KEY),
)

/**
 * Gives false when any part of either version is missing or non-numeric, so an unreadable version
 * never asks for an update.
 */
fun Properties.isUpdateFirmware(currentFirmwareVersion: String): Boolean {
    // format the device current firmware version
    val (currMajor, currMinor, currPatch) = currentFirmwareVersion
        .split(".")
        .map { it.toIntOrNull() ?: return false }
    // format the firmware version from back-end
    val (backMajor, backMinor, backPatch) = Triple(
        this.getProperty(Constants.CAR_OTA_CONFIG_PROPERTY_MAJOR_KEY)?.toIntOrNull() ?: return false,
        this.getProperty(Constants.CAR_OTA_CONFIG_PROPERTY_MINOR_KEY)?.toIntOrNull() ?: return false,
        this.getProperty(Constants.CAR_OTA_CONFIG_PROPERTY_PATCH_KEY)?.toIntOrNull() ?: return false,
    )
    // compare major, then minor, then patch
    return when {
        // Needs a strictly newer back-end version: current "2.0.1" against back-end 2.1.0 is
        // decided at minor and gives true, while equal versions give false.
        currMajor != backMajor -> currMajor < backMajor
        currMinor != backMinor -> currMinor < backMinor
        else -> currPatch < backPatch
    }
}
