/*
 * Screen-view event for the settings main screen, reported under the given flow.
 */
package com.daldevio.base.analytics

class DiffuserSettingsMainScreenEvent(flow: AnalyticsAppFlow) :
  DefaultScreenViewedEvent("Diffuser Settings - Main Screen", flow)
