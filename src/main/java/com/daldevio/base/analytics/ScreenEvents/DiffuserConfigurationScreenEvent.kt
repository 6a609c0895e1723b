/*
 * Records a view of the main diffuser configuration screen, with the given setup version sent as
 * the "variant" property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserConfigurationScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Diffuser Configuration Screen", flow, diffuserSetupVersion
)
