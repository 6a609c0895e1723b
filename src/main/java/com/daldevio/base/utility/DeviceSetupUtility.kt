/*
 * Turns Java TimeZone display names into the labels the backend and UI use, and compares zones.
 * The US-locale name passes through a fixed word swap, such as Alaska becoming Alaskan. Arizona
 * gets its own name and is matched only by id.
 */
@file:JvmName("DeviceSetupUtility")

package com.daldevio.base.utility

import android.text.TextUtils
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale
import java.util.TimeZone

private const val ARIZONA_TIMEZONE_ID = "America/Phoenix"

/**
 * TextUtils.replace swaps each entry here for the entry at the same index in backendNames, so
 * "Alaska Standard Time" becomes "Alaskan Standard Time"; both arrays must stay the same length
 * and order.
 */
private val localNames = arrayOf("Alaska", "Hawaii-Aleutian", "Central European Standard Time")
private val backendNames = arrayOf("Alaskan", "Hawaiian", "Central European Time")

fun TimeZone.getCurrentTime(): ZonedDateTime {
    return ZonedDateTime.now(ZoneId.of(this.id))
}

fun getDefaultTimezoneName(): CharSequence {
    val defaultTimeZone = TimeZone.getDefault()
    // The first argument false asks for the standard-time name, so the result does not change with
    // daylight saving time.
    val name = defaultTimeZone.getDisplayName(false, TimeZone.LONG, Locale.US)
    return TextUtils.replace(name, localNames, backendNames)
}

fun getTimezoneDisplayName(timezone: TimeZone, shortVersion: Boolean = false): String {
    val name = getTimezoneNameFor(timezone, shortVersion).toString()
    if(name.contains("Central European", ignoreCase = true)) return "Central Europe"
    // Keeps the first word only: "Pacific Standard Time" gives "Pacific", and the Arizona name
    // gives "Arizona".
    return name.split(' ', limit = 2)[0]
}

fun getTimezoneNameFor(timeZone: TimeZone, shortVersion: Boolean = false): CharSequence {
    val name = if (timeZone.id.contains(ARIZONA_TIMEZONE_ID, ignoreCase = true)) {
        if(shortVersion) "MST-AZ" else "Arizona Standard Time"
    } else {
        timeZone.getDisplayName(false, if(shortVersion) TimeZone.SHORT else TimeZone.LONG, Locale.US)
    }

    return TextUtils.replace(name, localNames, backendNames)
}

fun TimeZone.isSameAs(timezone: TimeZone): Boolean {
    // If either zone is Arizona, only an identical id counts as a match.
    if(this.id == ARIZONA_TIMEZONE_ID || timezone.id == ARIZONA_TIMEZONE_ID) {
        return this.id == timezone.id
    }

    // Other zones match on display name, so two different ids with the same name count as the same
    // zone.
    return this.displayName == timezone.displayName
}
