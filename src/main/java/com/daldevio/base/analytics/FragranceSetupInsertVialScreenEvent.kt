/*
 * Insert-vial screen view that passes the caller's flow and setup version to
 * DiffuserSettingsScreenEvent.
 */
package com.daldevio.base.analytics

class FragranceSetupInsertVialScreenEvent(
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion,
) : DiffuserSettingsScreenEvent(
    screenName = "Fragrance Setup - Insert Vial Screen",
    flow = flow,
    variant = variant,
)
