/*
 * Screen event for the main diffuser configuration screen, passing flow and setup version to
 * DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Configuration Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
