/*
 * Setup-family screen-view event for the setup error screen, with flow and variant.
 */
package com.daldevio.base.analytics

class DiffuserSetupErrorScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
  DiffuserSetupScreenEvent("Diffuser Setup Error Screen", flow, diffuserSetupVersion)
