/*
 * Setup screen event for the blue nightlight step, handing the name, flow and setup version to
 * DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class BlueNightlightScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Blue Nightlight Screen", flow, diffuserSetupVersion)
