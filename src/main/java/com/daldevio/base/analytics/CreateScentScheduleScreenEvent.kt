/*
 * Screen view event for scent schedule creation, whose flow is overridden as a non-null property.
 */
package com.daldevio.base.analytics

class CreateScentScheduleScreenEvent(
    override val flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Create A Scent Schedule Screen", flow, diffuserSetupVersion)
