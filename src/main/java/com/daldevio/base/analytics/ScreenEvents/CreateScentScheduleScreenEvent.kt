/*
 * Records a view of the scent schedule creation screen as a setup event, taking only the home
 * diffuser setup version and redeclaring flow as an overriding property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class CreateScentScheduleScreenEvent(
    override val flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    "Create A Scent Schedule Screen", flow, diffuserSetupVersion
)
