/*
 * Setup-family screen-view event for manual Wi-Fi entry, with flow and variant.
 */
package com.daldevio.base.analytics

class EnterWiFiCredentialsManualScreenEvent(
  flow: AnalyticsAppFlow,
  diffuserSetupVersion: DiffuserSetupVersion
) :
  DiffuserSetupScreenEvent(
    "Enter Wi-Fi Credentials - Manual Screen",
    flow,
    diffuserSetupVersion
  )
