/*
 * Screen event for the wrong network password screen, passing flow and setup version unchanged to
 * DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationWrongNetworkPasswordScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Configuration - Wrong Network Password Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
