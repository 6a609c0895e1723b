/*
 * Records a view of the wrong network password screen during configuration; the parameter type
 * accepts only the home diffuser setup version, which is sent as "variant".
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserConfigurationWrongNetworkPasswordScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    "Diffuser Configuration - Wrong Network Password Screen", flow, diffuserSetupVersion
)
