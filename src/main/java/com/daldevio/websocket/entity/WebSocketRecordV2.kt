package com.daldevio.websocket.entity

import unnamed.wpb

/**
 * Uses the same keys as V1, but the three payloads are V2 types, each defaulting to null.
 */
data class WebSocketRecordV2(
    @wpb("uid") val uid: String,
    @wpb("deviceId") val deviceId: String,
    @wpb("eventType") val eventType: EventTypeEnum,
    @wpb("recordType") val recordType: RecordTypeEnum,
    @wpb("deviceRecord") val deviceRecord: WebSocketDiffuserRecordV2? = null,
    @wpb("scheduleRecord") val scheduleRecord: WebSocketScheduleRecordV2? = null,
    @wpb("timerRecord") val timerRecord: WebSocketTimerRecordV2? = null,
) : WebSocketData()
