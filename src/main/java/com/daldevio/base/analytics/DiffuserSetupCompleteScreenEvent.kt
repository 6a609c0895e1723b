/*
 * Setup-family screen-view event for the setup complete screen.
 */
package com.daldevio.base.analytics

class DiffuserSetupCompleteScreenEvent(
  flow: AnalyticsAppFlow,
  diffuserSetupVersion: DiffuserSetupVersion
) :
  DiffuserSetupScreenEvent(
    "Diffuser Setup Complete Screen", flow, diffuserSetupVersion
  ) {
  /**
   * Exposes the constructor's flow as this event's flow property.
   */
  override val flow: AnalyticsAppFlow = flow
}
