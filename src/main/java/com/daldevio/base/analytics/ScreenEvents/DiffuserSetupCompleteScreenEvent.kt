/*
 * Records a view of the setup complete screen, with the setup version sent as "variant" and flow
 * redeclared as an overriding property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserSetupCompleteScreenEvent(
    override val flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Diffuser Setup Complete Screen", flow, diffuserSetupVersion
)
