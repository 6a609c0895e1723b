/*
 * Setup-family screen-view event for the ready screen, reported with its flow and variant.
 */
package com.daldevio.base.analytics

class DiffuserReadyScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) :
  DiffuserSetupScreenEvent("Diffuser Ready Screen", flow, diffuserSetupVersion)
