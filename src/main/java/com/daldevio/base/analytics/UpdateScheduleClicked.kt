package com.daldevio.base.analytics

/**
 * The view type and the variant are reported by their serializedName, like AddNewScheduleClicked.
 */
class UpdateScheduleClicked(
  deviceId: String = "",
  viewType: SchedulesViewType,
  flow: AnalyticsAppFlow,
  variant: SchedulesVariant,
) : DefaultAppEvent(
  eventName = "Update Schedule Clicked",
  deviceId = deviceId,
  flow = flow,
  properties = mapOf(
    KeyConstants.VIEW_TYPE_KEY to viewType.serializedName,
    "variant" to variant.serializedName,
  ),
)
