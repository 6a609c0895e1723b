/*
 * Setup-family screen-view event for the main setup screen, with flow and variant.
 */
package com.daldevio.base.analytics

class DiffuserSetupMainScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
  DiffuserSetupScreenEvent("Diffuser Setup Main Screen", flow, diffuserSetupVersion)
