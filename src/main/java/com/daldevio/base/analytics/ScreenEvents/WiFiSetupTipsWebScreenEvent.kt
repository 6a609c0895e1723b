/*
 * Records the web variant of the Wi-Fi setup tips screen, accepting only HomeDiffuserSetup
 * versions like the non-web event.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class WiFiSetupTipsWebScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup,
): DiffuserSetupScreenEvent("Wi-Fi Setup Tips Web Screen", flow, diffuserSetupVersion)
