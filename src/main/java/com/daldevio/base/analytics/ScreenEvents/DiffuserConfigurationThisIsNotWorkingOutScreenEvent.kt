/*
 * Records a view of the configuration "this is not working out" screen; the setup base class adds
 * the setup version as the "variant" property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserConfigurationThisIsNotWorkingOutScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Diffuser Configuration - This Is Not Working Out Screen", flow, diffuserSetupVersion
)
