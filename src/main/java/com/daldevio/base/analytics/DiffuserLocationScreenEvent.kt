/*
 * Setup-family screen-view event for the location step, carrying flow and setup variant.
 */
package com.daldevio.base.analytics

class DiffuserLocationScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
  DiffuserSetupScreenEvent(
    "Diffuser Location Screen", flow, diffuserSetupVersion
  )
