/*
 * Records a view of the "more info" page of the diffuser position step, with the setup version
 * sent as the "variant" property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserPositionMoreInfoScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Diffuser Position - More Info Screen", flow, diffuserSetupVersion)
