/*
 * Records a view of the diffuser connection issue screen during configuration; the setup base
 * class sends the setup version's serialized name as "variant".
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserConfigurationConnectionIssueScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Diffuser Configuration - Diffuser Connection Issue Screen", flow, diffuserSetupVersion
)
