/*
 * New-schedule click event; the variant is sent by its serializedName, and the device id defaults
 * to empty.
 */
package com.daldevio.base.analytics

class AddNewScheduleClicked(
  deviceId: String = "",
  appFlow: AnalyticsAppFlow,
  variant: SchedulesVariant,
) : DefaultAppEvent(
  eventName = "Add New Schedule Clicked",
  deviceId = deviceId,
  flow = appFlow,
  properties = mapOf("variant" to variant.serializedName),
)
