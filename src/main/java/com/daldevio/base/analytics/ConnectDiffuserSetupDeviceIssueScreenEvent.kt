/*
 * Screen view event for the setup device issue screen, passing flow and setup version to its base
 * event.
 */
package com.daldevio.base.analytics

class ConnectDiffuserSetupDeviceIssueScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Connect To Pura - Setup Device Issue Screen", flow, diffuserSetupVersion)
