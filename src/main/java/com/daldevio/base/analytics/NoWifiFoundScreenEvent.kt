/*
 * Setup screen event for the no-Wi-Fi-found step, carrying the caller's flow and setup version.
 */
package com.daldevio.base.analytics

class NoWifiFoundScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Connect To Wi-Fi - No WiFi Found Screen", flow, diffuserSetupVersion)
