/*
 * Records a view of the diffuser ready screen, with the setup version sent as the "variant"
 * property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserReadyScreenEvent(
    flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Diffuser Ready Screen", flow, diffuserSetupVersion)
