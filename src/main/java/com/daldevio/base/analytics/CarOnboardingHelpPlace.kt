/*
 * Places where help can be requested during car onboarding; serializedName is sent as "place".
 */
package com.daldevio.base.analytics

enum class CarOnboardingHelpPlace(val serializedName: String) {
  PAIRING_MODE("pairing_mode"),
  DETECT_FRAGRANCE("detect_fragrance"),
}
