/*
 * Names the Wi-Fi setup tips web screen for diffuser-setup screen events.
 */
package com.daldevio.base.analytics

class WiFiSetupTipsWebScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
    DiffuserSetupScreenEvent("Wi-Fi Setup Tips Web Screen", flow, diffuserSetupVersion)
