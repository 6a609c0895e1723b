/*
 * App event listing scanned diffusers, with the source screen and the diffuser type's
 * serializedName.
 */
package com.daldevio.base.analytics

class DiffusersFound(
  source: DefaultScreenViewedEvent,
  diffuserType: DiffuserAnalyticsType,
  diffusers: List<BleScannedDiffuserAnalyticData> = listOf(),
) :
  DefaultAppEvent(
    eventName = "Diffusers Found",
    diffuser = null,
    eventType = EventType.APP,
    source = source,
    properties = mapOf(
      "diffuser_type" to diffuserType.serializedName,
      "diffusers" to diffusers.map {
        /**
         * Each entry becomes a two-key map, in list order; an empty list sends an empty diffusers
         * value.
         */
        mapOf(
          "bluetooth_name" to it.bluetoothName,
          "is_onboarded" to it.isOnboarded
        )
      }
    )
  )
