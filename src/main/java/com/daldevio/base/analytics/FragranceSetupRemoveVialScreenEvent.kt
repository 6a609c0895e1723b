/*
 * Remove-vial screen view that passes the caller's flow and setup version to
 * DiffuserSettingsScreenEvent.
 */
package com.daldevio.base.analytics

class FragranceSetupRemoveVialScreenEvent(
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion,
) : DiffuserSettingsScreenEvent(
    screenName = "Fragrance Setup - Remove Vial Screen",
    flow = flow,
    variant = variant,
)
