/*
 * Records a view of the restart Wi-Fi setup screen during configuration; the parameter type
 * accepts only the home diffuser setup version, which is sent as "variant".
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserConfigurationRestartWiFiSetupScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    "Diffuser Configuration - Restart WiFi Setup Screen", flow, diffuserSetupVersion
)
