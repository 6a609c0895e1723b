/*
 * Sealed base for the two button taps on the unknown-fragrance confirmation screen. Both
 * subclasses forward the same fragrance details, which are sent as properties together with the
 * bay's index. Neither subclass passes buttonText, so it stays at its empty default.
 */
package com.daldevio.base.analytics

sealed class ConfirmUnknownFragrance(
  source: DefaultScreenViewedEvent,
  diffuserId: String,
  fragranceName: String,
  fragranceBrand: String,
  bayType: DeviceBayType,
  buttonText: String = "",
) : DefaultButtonTappedEvent(
  source,
  buttonText,
  mapOf(
    "diffuser_id" to diffuserId,
    "fragrance_name" to fragranceName,
    "fragrance_brand" to fragranceBrand,
    "bay" to bayType.bayIndex,
  )
) {
  /**
   * Re-scan tap, carrying the same properties as SaveAndContinueTapped.
   */
  class ReScanTapped(
    source: DefaultScreenViewedEvent,
    diffuserId: String,
    fragranceName: String,
    fragranceBrand: String,
    bayType: DeviceBayType,
  ) : ConfirmUnknownFragrance(
    source = source,
    diffuserId = diffuserId,
    fragranceName = fragranceName,
    fragranceBrand = fragranceBrand,
    bayType = bayType,
  )

  class SaveAndContinueTapped(
    source: DefaultScreenViewedEvent,
    diffuserId: String,
    fragranceName: String,
    fragranceBrand: String,
    bayType: DeviceBayType,
  ) : ConfirmUnknownFragrance(
    source = source,
    diffuserId = diffuserId,
    fragranceName = fragranceName,
    fragranceBrand = fragranceBrand,
    bayType = bayType,
  )
}
