package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * Screens of the car diffuser onboarding; each records the car setup version under "variant".
 */
abstract class CarOnboarding(
    screenName: String,
    flow: AnalyticsAppFlow,
    setupVersion: DiffuserSetupVersion.CarDiffuserSetup,
) : DiffuserSetupScreenEvent(screenName, flow, setupVersion) {
    class ScanningForDiffuserScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Scanning for Diffusers", flow, setupVersion)
    class DeviceWakeUpScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Device Wake Up Screen", flow, setupVersion)
    class DiffuserConnectedScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Diffuser Connected Screen", flow, setupVersion)
    class SetupCompleteScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Diffuser Setup Complete Screen", flow, setupVersion)
    class FragranceDetectedScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Fragrance Detected Screen", flow, setupVersion)
}
