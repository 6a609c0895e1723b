/*
 * Event categories, each with the lowercase string in its type field.
 */
package com.daldevio.base.analytics

enum class EventType(val type: String) {
  USER("user"),
  APP("app"),
  DEVICE("device")
}
