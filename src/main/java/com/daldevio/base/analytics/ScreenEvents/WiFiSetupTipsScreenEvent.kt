/*
 * Records the Wi-Fi setup tips screen view; its parameter type accepts only HomeDiffuserSetup
 * setup versions.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class WiFiSetupTipsScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup,
): DiffuserSetupScreenEvent("Wi-Fi Setup Tips Screen", flow, diffuserSetupVersion)
