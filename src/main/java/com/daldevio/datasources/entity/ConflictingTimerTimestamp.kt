package com.daldevio.datasources.entity

/**
 * Holds the end timestamp of an already existing timer that conflicts with a new one
 */
class ConflictingTimerTimestamp (val endTimeStamp: Long?)
