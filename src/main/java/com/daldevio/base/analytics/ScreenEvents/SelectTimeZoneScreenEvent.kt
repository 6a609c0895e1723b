/*
 * Reports the time zone selection screen.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * Extends DiffuserSettingsScreenEvent, not DiffuserSetupScreenEvent, and passes the
 * HomeDiffuserSetup version as variant.
 */
internal class SelectTimeZoneScreenEvent(
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSettingsScreenEvent("Select Time Zone Screen", flow, variant = variant)
