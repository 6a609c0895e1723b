/*
 * Screen-viewed events for the car settings area. Each nested class fixes one screen name, so
 * callers create an instance for the screen being viewed instead of passing a name. The abstract
 * base only forwards that name to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics

abstract class CarSettings(
  screenName: String
) : DefaultScreenViewedEvent(screenName) {

  class MainScreen : CarSettings("Car Settings - Main Screen")
  class FragranceDetailsScreen : CarSettings("Car Settings - Fragrance Details Screen")
  /**
   * The sent name differs from the class name and reads "How to Change Fragrance".
   */
  class ChangeFragranceScreen : CarSettings("Car Settings - How to Change Fragrance Screen")
  class DiffuserInfoScreen : CarSettings("Car Settings - Diffuser Info Screen")
  class HelpCenterScreen : CarSettings("Car Settings - Help Center Screen")
  class ForgetDiffuserScreen : CarSettings("Car Settings - Forget Diffuser Screen")
  class ForgottenDiffuserScreen : CarSettings("Car Settings - Diffuser Forgotten Screen")
  class SettingsScreen : CarSettings("Car Settings - Settings Screen")
}
