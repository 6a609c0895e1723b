/*
 * Settings-family screen-view event for the overview screen; the superclass adds the variant
 * property.
 */
package com.daldevio.base.analytics

class DiffuserOverviewScreenEvent(flow: AnalyticsAppFlow, variant: DiffuserSetupVersion) :
  DiffuserSettingsScreenEvent(
    "Diffuser Overview Screen", flow, variant
  )
