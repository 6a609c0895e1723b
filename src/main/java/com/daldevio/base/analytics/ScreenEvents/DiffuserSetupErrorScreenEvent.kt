/*
 * Records a view of the diffuser setup error screen, with the setup version sent as the "variant"
 * property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserSetupErrorScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Diffuser Setup Error Screen", flow, diffuserSetupVersion
)
