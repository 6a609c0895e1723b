/*
 * Fragrance setup main screen view that passes the caller's flow and setup version to
 * DiffuserSettingsScreenEvent.
 */
package com.daldevio.base.analytics

class FragranceSetupMainScreenEvent(
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion,
) : DiffuserSettingsScreenEvent(
    screenName = "Fragrance Setup - Main Screen",
    flow = flow,
    variant = variant,
)
