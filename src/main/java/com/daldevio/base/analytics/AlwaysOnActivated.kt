/*
 * App event carrying the bay as its bayIndex, whether it conflicts with a running schedule, and
 * the fragrance code; the device id defaults to empty.
 */
package com.daldevio.base.analytics

class AlwaysOnActivated(
  hasConflict: Boolean,
  bayType: DeviceBayType,
  deviceId: String = "",
  flow: AnalyticsAppFlow,
  fragranceCode: String,
) : DefaultAppEvent(
  eventName = "Always On Activated",
  deviceId = deviceId,
  flow = flow,
  properties = mapOf(
    "bay" to bayType.bayIndex,
    "conflict_with_running_schedule" to hasConflict,
    "fragrance_code" to fragranceCode,
  ),
)
