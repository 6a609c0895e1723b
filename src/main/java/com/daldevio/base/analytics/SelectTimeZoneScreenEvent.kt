/*
 * Settings screen event for time-zone selection; its variant argument is passed on as the setup
 * version.
 */
package com.daldevio.base.analytics

class SelectTimeZoneScreenEvent(
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion,
) : DiffuserSettingsScreenEvent("Select Time Zone Screen", flow, variant)
