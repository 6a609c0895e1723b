/*
 * Setup-family screen-view event named Enter Wi-Fi Credentials - Password, distinct from the
 * Screen-suffixed one.
 */
package com.daldevio.base.analytics

class EnterWiFiCredentialsPasswordEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
  DiffuserSetupScreenEvent("Enter Wi-Fi Credentials - Password", flow, diffuserSetupVersion)
