/*
 * Gson-mapped message with the same keys as WebSocketRecordV1, but its device, schedule and timer
 * payloads use the V2 record types.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * Extends WebSocketData; the three payload fields are nullable and default to null when built in
 * code, so callers must check the one they need.
 */
data class WebSocketRecordV2(
    @SerializedName("uid") val uid: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("eventType") val eventType: EventTypeEnum,
    @SerializedName("recordType") val recordType: RecordTypeEnum,
    @SerializedName("deviceRecord") val deviceRecord: WebSocketDiffuserRecordV2? = null,
    @SerializedName("scheduleRecord") val scheduleRecord: WebSocketScheduleRecordV2? = null,
    @SerializedName("timerRecord") val timerRecord: WebSocketTimerRecordV2? = null,
) : WebSocketData()
