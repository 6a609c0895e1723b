/*
 * Defines one event class for each car settings screen. Each nested class passes a fixed screen
 * name to DefaultScreenViewedEvent through this abstract parent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Because this class is abstract, it is only ever created through a subclass, such as the nested
 * ones below.
 */
abstract class CarSettings(screenName: String) : DefaultScreenViewedEvent(screenName) {

    class MainScreen : CarSettings("Car Settings - Main Screen")

    class FragranceDetailsScreen : CarSettings("Car Settings - Fragrance Details Screen")

    class ChangeFragranceScreen : CarSettings("Car Settings - How to Change Fragrance Screen")

    class SettingsScreen : CarSettings("Car Settings - Settings Screen")

    class DiffuserInfoScreen : CarSettings("Car Settings - Diffuser Info Screen")

    class HelpCenterScreen : CarSettings("Car Settings - Help Center Screen")

    class ForgetDiffuserScreen : CarSettings("Car Settings - Forget Diffuser Screen")

    class ForgottenDiffuserScreen : CarSettings("Car Settings - Diffuser Forgotten Screen")

}
