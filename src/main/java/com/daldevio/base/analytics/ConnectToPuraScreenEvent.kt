/*
 * Screen view event for the main connect screen, passing flow and setup version along.
 */
package com.daldevio.base.analytics

class ConnectToPuraScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Connect To Pura Screen", flow, diffuserSetupVersion)
