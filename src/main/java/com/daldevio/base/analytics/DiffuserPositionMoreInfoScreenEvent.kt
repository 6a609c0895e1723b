/*
 * Setup-family screen-view event for the position help screen; DiffuserSetupScreenEvent adds the
 * variant from diffuserSetupVersion.
 */
package com.daldevio.base.analytics

class DiffuserPositionMoreInfoScreenEvent(
  flow: AnalyticsAppFlow,
  diffuserSetupVersion: DiffuserSetupVersion
) :
  DiffuserSetupScreenEvent(
    "Diffuser Position - More Info Screen",
    flow,
    diffuserSetupVersion
  )
