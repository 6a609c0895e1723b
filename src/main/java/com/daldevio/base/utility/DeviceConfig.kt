/*
 * Holds app-wide device settings: name formats, limits, a check interval, the Bluetooth name
 * pattern, the supported time zones and a wearing-time threshold from remote feature flags. The
 * JvmName and JvmField annotations let Java code read these as static members of DeviceConfig.
 */
@file:JvmName("DeviceConfig")

package com.daldevio.base.utility

import com.daldevio.base.entities.FragranceLevelThresholds
import com.daldevio.base.featureflags.FeatureFlags
import java.util.regex.Pattern
import kotlin.jvm.JvmField

const val CONFIG_PURA_DEVICE_NAME_FORMAT = "Pura-%s"
const val CONFIG_DEFAULT_SCHEDULE_NAME = "Schedule %s"
const val CONFIG_MAX_NUMBER_OF_SCHEDULES = 10
const val CONFIG_MAX_CAR_DIFFUSER_NAME_LENGTH = 15
const val CONFIG_GEOFENCE_CHECK_INTERVAL = 10000

@JvmField
val CONFIG_PURA_DEVICE_BLE_PATTERN: Pattern = Pattern.compile("Pura-\\w{4}", Pattern.CASE_INSENSITIVE)
/**
 * Read from the remote flags on first access only; that value is kept for the rest of the process.
 */
val CONFIG_WEARING_TIME_THRESHOLD: FragranceLevelThresholds by lazy { FeatureFlags.Remote.wearingTimeThreshold }
// List of supported timezones
val CONFIG_SUPPORTED_TIMEZONES = listOf(
    "Pacific/Honolulu", // Hawaii/Aleutian
    "America/Juneau", // Alaska
    "America/Los_Angeles", // Pacific Time
    "America/Phoenix", // Arizona
    "America/Denver", // Mountain Time
    "America/Chicago", // Central Time
    "America/New_York", // Eastern Time
    "Europe/Bratislava", // Central European Time
    "Europe/Prague", // Czech standard
)
