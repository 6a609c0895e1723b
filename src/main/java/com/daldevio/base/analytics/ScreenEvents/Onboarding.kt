/*
 * Groups onboarding screen events, where each nested class pairs a fixed screen name with a setup
 * version and a flow. The flow defaults to the shared onboarding flow held in the private
 * companion. Classes that extend Onboarding send the version's serialized name as the "variant"
 * property. Three nested classes extend the diffuser setup event base instead and hand it the
 * version directly.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * A null setup version still sends the "variant" key, with an empty string as its value rather
 * than leaving the key out.
 */
abstract class Onboarding(screenName: String, flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion?)
    : DefaultScreenViewedEvent(screenName, flow, mapOf("variant" to(diffuserSetupVersion?.serializedName ?: "")))
{
    /**
     * Unlike the Onboarding subclasses, this one extends the diffuser setup event base, so the
     * version is not turned into a variant property here.
     */
    class DiffuserUpdateScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion,
        flow: AnalyticsAppFlow = onboardingFlow
    ) : DiffuserSetupScreenEvent("Diffuser Update Screen", flow, diffuserSetupVersion)
    class DiffuserUpdateFailedScreenEvent(
        diffuserSetupVersion: DiffuserSetupVersion,
        flow: AnalyticsAppFlow = onboardingFlow
    ) : DiffuserSetupScreenEvent("Diffuser Update Failed Screen", flow, diffuserSetupVersion)
    class ExitSetupConfirmationScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow = onboardingFlow)
        : Onboarding("Exit Setup Confirmation Screen", flow, diffuserSetupVersion)
    class ManualControlEducationScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow = onboardingFlow)
        : DiffuserSetupScreenEvent("Manual Control Education Screen", flow, diffuserSetupVersion)
    class PushNotificationsInfoScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow = onboardingFlow)
        : Onboarding("Push Notifications Info Screen", flow, diffuserSetupVersion)
    class SelectWifiNetworkScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow = onboardingFlow)
        : Onboarding("Select Wi-Fi Screen", flow, diffuserSetupVersion)
    class UnsecuredWifiNotSupportedScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow = onboardingFlow)
        : Onboarding("Unsecured Wi-Fi Network Not Supported Screen", flow, diffuserSetupVersion)
    class WifiGhzFrequencyInfoScreenEvent(diffuserSetupVersion: DiffuserSetupVersion, flow: AnalyticsAppFlow = onboardingFlow)
        : Onboarding("2.4GHz Wi-Fi Frequency Info Screen", flow, diffuserSetupVersion)

    /**
     * This is private, yet the nested classes can read it in their default arguments because
     * Kotlin lets nested classes reach the outer class's private members.
     */
    private companion object {
        val onboardingFlow = AnalyticsAppFlow.ONBOARDING_V2025
    }
}
