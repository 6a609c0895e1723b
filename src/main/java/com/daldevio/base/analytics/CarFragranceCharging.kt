/*
 * Labels each charging state with the text sent as the "charging" analytics property.
 */
package com.daldevio.base.analytics

enum class CarFragranceCharging(val value: String) {
  CHARGING("Yes"),
  NOT_CHARGING("No"),
  UNKNOWN("Unknown"),
}
