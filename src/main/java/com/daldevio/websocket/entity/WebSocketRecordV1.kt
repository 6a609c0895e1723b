package com.daldevio.websocket.entity

import unnamed.wpb

/**
 * Any of the three record payloads may be null, including all three; all default to null.
 */
data class WebSocketRecordV1(
    @wpb("uid") val uid: String,
    @wpb("deviceId") val deviceId: String,
    @wpb("eventType") val eventType: EventTypeEnum,
    @wpb("recordType") val recordType: RecordTypeEnum,
    @wpb("deviceRecord") val deviceRecord: WebSocketDiffuserRecordV1? = null,
    @wpb("scheduleRecord") val scheduleRecord: WebSocketScheduleRecordV1? = null,
    @wpb("timerRecord") val timerRecord: WebSocketTimerRecordV1? = null,
) : WebSocketData()
