/*
 * These are the record categories a change event can concern: device, schedule or timer.
 */
package com.daldevio.websocket.entity

enum class RecordTypeEnum {
    DEVICE, SCHEDULE, TIMER;
}
