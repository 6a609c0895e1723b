package com.daldevio.base.analytics

/**
 * Returns the current timestamp in seconds.
 */
fun getCurrentTimestampInSeconds(): Long = System.currentTimeMillis() / 1000
