/*
 * Records a view of the diffuser setup tips screen, with the setup version sent as the "variant"
 * property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserSetupTipsScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Diffuser Setup Tips Screen", flow, diffuserSetupVersion
)
