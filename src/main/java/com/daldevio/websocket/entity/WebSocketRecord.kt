/*
 * A WebSocketData message envelope in which uid, deviceId, eventType and recordType are non-null.
 * The device, schedule and timer payloads are optional and default to null.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * This class does not tie recordType to which payload is set, so any of the three payloads may be
 * null for any recordType.
 */
data class WebSocketRecord(
    @field:SerializedName("uid")
    public val uid: String,
    @field:SerializedName("deviceId")
    public val deviceId: String,
    @field:SerializedName("eventType")
    public val eventType: EventTypeEnum,
    @field:SerializedName("recordType")
    public val recordType: RecordTypeEnum,
    @field:SerializedName("deviceRecord")
    public val deviceRecord: WebSocketDiffuserRecord? = null,
    @field:SerializedName("scheduleRecord")
    public val scheduleRecord: WebSocketScheduleRecord? = null,
    @field:SerializedName("timerRecord")
    public val timerRecord: WebSocketTimerRecord? = null,
) : WebSocketData()
