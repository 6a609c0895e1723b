/*
 * Records a view of the configuration "something went wrong" screen; the setup base class adds the
 * setup version as the "variant" property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserConfigurationSomethingWentWrongScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Diffuser Configuration - Something Went Wrong Screen", flow, diffuserSetupVersion
)
