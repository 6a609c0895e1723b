/*
 * Screen view event for the screen shown while connecting to the diffuser.
 */
package com.daldevio.base.analytics

class ConnectingToDiffuserScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Connecting To Diffuser Screen", flow, diffuserSetupVersion)
