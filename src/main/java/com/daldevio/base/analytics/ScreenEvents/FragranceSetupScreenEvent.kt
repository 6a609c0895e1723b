/*
 * Passes the fragrance setup screen name, flow and setup version to the diffuser setup screen
 * event base.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class FragranceSetupScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion)
    : DiffuserSetupScreenEvent("Fragrance Setup Screen", flow, diffuserSetupVersion)
