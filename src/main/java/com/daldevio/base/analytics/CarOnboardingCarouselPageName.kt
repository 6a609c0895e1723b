/*
 * Pages of the car onboarding carousel, each exposing its serializedName through CarouselPage.
 */
package com.daldevio.base.analytics

enum class CarOnboardingCarouselPageName(override val serializedName: String) : CarouselPage {
  MAGNETIC_MOUNT("magnetic_mount"),
  CHARGING("charging"),
  SLEEP("sleep"),
  MARKETPLACE("marketplace"),
}
