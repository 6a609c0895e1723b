/*
 * Setup-family screen-view event for the Wi-Fi password screen, with flow and variant.
 */
package com.daldevio.base.analytics

class EnterWiFiCredentialsPasswordScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
  DiffuserSetupScreenEvent("Enter Wi-Fi Credentials - Password Screen", flow, diffuserSetupVersion)
