/*
 * Screen events for the car diffuser onboarding, with one nested class per screen. Each passes a
 * fixed screen name, the flow and the car setup version to DiffuserSetupScreenEvent. Because
 * setupVersion is typed as CarDiffuserSetup, these events cannot be built with any other setup
 * version. The nested classes are not inner, so they are created as
 * CarOnboarding.NameDeviceScreen(flow, version) without an outer instance.
 */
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
    /**
     * These strings are what logScreen passes to the Segment client as screen names, so renaming
     * one splits the reporting for that screen.
     */
    class ScanningForDiffuserScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Scanning for Diffusers", flow, setupVersion)
    class DeviceWakeUpScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Device Wake Up Screen", flow, setupVersion)
    class DiffuserConnectedScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Diffuser Connected Screen", flow, setupVersion)
    /**
     * The reported names do not always match the class names. For example, this class reports
     * "Diffuser Setup Complete Screen", so search for events by the string, not by the class.
     */
    class SetupCompleteScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Diffuser Setup Complete Screen", flow, setupVersion)
    class FragranceDetectedScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Fragrance Detected Screen", flow, setupVersion)
    class DiffuserUpdateCheckScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Diffuser Update Check Screen", flow, setupVersion)
    class DiffuserUpToDateScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Diffuser Up To Date Screen", flow, setupVersion)
    class DiffuserUpdateAvailableScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Diffuser Update Available Screen", flow, setupVersion)
    class DiffuserUpdateFailedScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Diffuser Update Failed Screen", flow, setupVersion)
    class LoadingFragranceScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Loading Fragrance Screen", flow, setupVersion)
    class InsertFragranceScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Insert Fragrance Screen", flow, setupVersion)
    class InsertFragranceTipsScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Insert Fragrance Tips Screen", flow, setupVersion)
    class UnknownFragranceDetectedScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Unknown Fragrance Detected Screen", flow, setupVersion)
    class UnknownFragranceHelpScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Unknown Fragrance Help Screen", flow, setupVersion)
    class NameDeviceScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Name Device Screen", flow, setupVersion)
    class LegalAcknowledgmentScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Legal Acknowledgment Screen", flow, setupVersion)
    /**
     * Every class takes the same two arguments, and only the name differs. A new screen follows
     * the same pattern.
     */
    class ManualControlEducationScreen(flow: AnalyticsAppFlow, setupVersion: DiffuserSetupVersion.CarDiffuserSetup)
        : CarOnboarding("Manual Control Education Screen", flow, setupVersion)
}
