/*
 * Screen-view event for the main control screen, adding the fragrance sku and fragrance_remaining
 * as custom properties.
 */
package com.daldevio.base.analytics

class DiffuserMainControlScreen(fragranceSku: String, fragranceRemaining: Long) :
  DefaultScreenViewedEvent(
    "Diffuser Main Control Screen",
    customProperties = mapOf("sku" to fragranceSku, "fragrance_remaining" to fragranceRemaining)
  )
