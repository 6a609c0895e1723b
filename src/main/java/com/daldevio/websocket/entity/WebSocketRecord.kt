package com.daldevio.websocket.entity

import unnamed.JsonFieldName

/**
 * uid, deviceId, eventType and recordType have no default and must be present. The three record
 * fields are optional, and nothing here requires any of them to be set.
 */
data class WebSocketRecord(
    @field:JsonFieldName("uid")
    public val uid: String,
    @field:JsonFieldName("deviceId")
    public val deviceId: String,
    @field:JsonFieldName("eventType")
    public val eventType: EventTypeEnum,
    @field:JsonFieldName("recordType")
    public val recordType: RecordTypeEnum,
    @field:JsonFieldName("deviceRecord")
    public val deviceRecord: WebSocketDiffuserRecord? = null,
    @field:JsonFieldName("scheduleRecord")
    public val scheduleRecord: WebSocketScheduleRecord? = null,
    @field:JsonFieldName("timerRecord")
    public val timerRecord: WebSocketTimerRecord? = null,
) : WebSocketData()
