/*
 * Setup-family screen-view event for the updating screen, with flow and variant.
 */
package com.daldevio.base.analytics

class DiffuserUpdatingScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
  DiffuserSetupScreenEvent("Diffuser Updating Screen", flow, diffuserSetupVersion)
