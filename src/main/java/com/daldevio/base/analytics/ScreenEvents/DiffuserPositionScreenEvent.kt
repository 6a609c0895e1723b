/*
 * Records a view of the diffuser position screen, with the setup version sent as the "variant"
 * property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserPositionScreenEvent(
    flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Diffuser Position Screen", flow, diffuserSetupVersion)
