/*
 * Screen view event for the connect step's more-info screen, with flow and setup version.
 */
package com.daldevio.base.analytics

class ConnectToPuraSetupTipsScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Connect To Pura - More Info Screen", flow, diffuserSetupVersion)
