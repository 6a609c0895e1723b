/*
 * Setup-family screen-view event for the setup web screen, with flow and variant.
 */
package com.daldevio.base.analytics

class DiffuserSetupWebScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
  DiffuserSetupScreenEvent("Diffuser Setup Web Screen", flow, diffuserSetupVersion)
