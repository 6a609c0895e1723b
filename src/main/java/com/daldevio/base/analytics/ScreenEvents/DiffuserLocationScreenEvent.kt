/*
 * Records a view of the diffuser location screen, with the given setup version sent as the
 * "variant" property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserLocationScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Diffuser Location Screen", flow, diffuserSetupVersion
)
