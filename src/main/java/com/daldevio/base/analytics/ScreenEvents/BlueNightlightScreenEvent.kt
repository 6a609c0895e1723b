/*
 * Screen-viewed event for the blue nightlight screen, built on DiffuserSetupScreenEvent with a
 * flow and setup version.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class BlueNightlightScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) : DiffuserSetupScreenEvent("Blue Nightlight Screen", flow, diffuserSetupVersion)
