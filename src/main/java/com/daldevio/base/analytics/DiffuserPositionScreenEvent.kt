/*
 * Setup-family screen-view event for the position step, passing flow and setup version upward.
 */
package com.daldevio.base.analytics

class DiffuserPositionScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
  DiffuserSetupScreenEvent("Diffuser Position Screen", flow, diffuserSetupVersion)
