/*
 * Setup-family screen-view event for the updating help screen, with flow and variant.
 */
package com.daldevio.base.analytics

class DiffuserUpdatingMoreInfoScreenEvent(
  flow: AnalyticsAppFlow,
  diffuserSetupVersion: DiffuserSetupVersion
) :
  DiffuserSetupScreenEvent(
    "Diffuser Updating - More Info Screen",
    flow,
    diffuserSetupVersion
  )
