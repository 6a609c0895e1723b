/*
 * Records a view of the main diffuser setup screen, with the setup version sent as the "variant"
 * property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserSetupMainScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Diffuser Setup Main Screen", flow, diffuserSetupVersion
)
