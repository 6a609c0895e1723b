/*
 * A Wi-Fi connection setup screen event that accepts only the home diffuser setup variant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class LegacyConnectToWiFiScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) :
    DiffuserSetupScreenEvent(
    "Connect To Wi-Fi Screen",
    flow,
        diffuserSetupVersion
)
