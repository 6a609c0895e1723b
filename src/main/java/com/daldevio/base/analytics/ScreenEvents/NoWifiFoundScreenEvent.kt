/*
 * A no-Wi-Fi-found setup event that accepts only the home diffuser setup variant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class NoWifiFoundScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup) : DiffuserSetupScreenEvent(
    "Connect To Wi-Fi - No WiFi Found Screen",
    flow,
    diffuserSetupVersion
)
