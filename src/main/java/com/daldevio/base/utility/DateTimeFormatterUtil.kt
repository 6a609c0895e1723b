/*
 * Converts epoch milliseconds and instants into local date-times and formatted text, always using
 * the device's default time zone.
 */
package com.daldevio.base.utility

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

fun LocalDateTime.getFormattedDateTime(formatter: DateTimeFormatter): String =
    this.format(formatter)

fun Long.getLocalDateTimeValue(): LocalDateTime =
    LocalDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneId.systemDefault())

/**
 * Builds a new formatter on each call; the month abbreviation follows the default locale.
 */
fun Instant.toDisplayDate(): String = DateTimeFormatter.ofPattern("MMM d, yyyy").withZone(ZoneId.systemDefault()).format(this)
