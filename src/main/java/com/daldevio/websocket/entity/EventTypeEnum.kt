/*
 * These are the kinds of change an event reports: insert, modify or remove.
 */
package com.daldevio.websocket.entity

enum class EventTypeEnum {
    INSERT, MODIFY, REMOVE
}
