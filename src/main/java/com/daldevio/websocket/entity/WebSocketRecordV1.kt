/*
 * Gson-mapped message that ties a uid and deviceId to an eventType and recordType, with nullable
 * device, schedule and timer payloads built from the V1 record types.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * Extends WebSocketData so it can be passed wherever that base type is expected; each payload
 * defaults to null when not supplied in code.
 */
data class WebSocketRecordV1(
    @SerializedName("uid") val uid: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("eventType") val eventType: EventTypeEnum,
    @SerializedName("recordType") val recordType: RecordTypeEnum,
    @SerializedName("deviceRecord") val deviceRecord: WebSocketDiffuserRecordV1? = null,
    @SerializedName("scheduleRecord") val scheduleRecord: WebSocketScheduleRecordV1? = null,
    @SerializedName("timerRecord") val timerRecord: WebSocketTimerRecordV1? = null,
) : WebSocketData()
