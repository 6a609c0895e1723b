/*
 * Builds the "Car Fragrance Update" app event for a diffuser, always tagged with the
 * auto-reconnect flow. Each constructor argument becomes one property. The three enum arguments
 * are reduced to their text values, so a MEDIUM intensity is sent as "med".
 */
package com.daldevio.base.analytics

class CarFragranceUpdate(
  diffuser: DiffuserData,
  batteryRemaining: Int,
  wearingTime: Int,
  fragranceCode: String,
  status: CarFragranceStatus,
  intensity: CarFragranceIntensity,
  charging: CarFragranceCharging,
  cartridgeId: String,
  serialId: String
) : DefaultAppEvent(
  eventName = "Car Fragrance Update",
  diffuser = diffuser,
  flow= AnalyticsAppFlow.AUTO_RECONNECT,
  properties = mapOf(
    "battery_remaining" to batteryRemaining,
    "fragrance_code" to fragranceCode,
    "wearing_time" to wearingTime,
    "status" to status.value,
    "diffuser_intensity" to intensity.value,
    "charging" to charging.value,
    "cartridge_id" to cartridgeId,
    "serial_id" to serialId
  )
)
