/*
 * Records a view of the network connection issue screen during configuration; the parameter type
 * accepts only the home diffuser setup version, not any setup version.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserConfigurationNetworkConnectionIssueScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    "Diffuser Configuration - Network Connection Issue Screen", flow, diffuserSetupVersion
)
