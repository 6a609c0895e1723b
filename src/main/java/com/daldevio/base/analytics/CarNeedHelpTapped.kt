/*
 * Help button tap during car onboarding, rewrapping the source by screen name and sending the help
 * place as "place".
 */
package com.daldevio.base.analytics

class CarNeedHelpTapped(
  source: ScreenEvent,
  helpPlace: CarOnboardingHelpPlace,
  buttonText: String = "",
) : DefaultButtonTappedEvent(
  DefaultScreenViewedEvent(source.screenName),
  buttonText,
  mapOf("place" to helpPlace.serializedName)
)
