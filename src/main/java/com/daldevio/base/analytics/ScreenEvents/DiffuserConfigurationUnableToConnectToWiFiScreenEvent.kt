/*
 * Records a view of the screen shown when the diffuser cannot join Wi-Fi; the parameter type
 * accepts only the home diffuser setup version, which is sent as "variant".
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserConfigurationUnableToConnectToWiFiScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    "Diffuser Configuration - Unable To Connect To Wi-Fi Screen", flow, diffuserSetupVersion
)
