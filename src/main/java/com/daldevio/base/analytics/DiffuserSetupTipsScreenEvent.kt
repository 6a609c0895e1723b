/*
 * Setup-family screen-view event for the setup tips screen, with flow and variant.
 */
package com.daldevio.base.analytics

class DiffuserSetupTipsScreenEvent(
  flow: AnalyticsAppFlow,
  diffuserSetupVersion: DiffuserSetupVersion
) :
  DiffuserSetupScreenEvent("Diffuser Setup Tips Screen", flow, diffuserSetupVersion)
