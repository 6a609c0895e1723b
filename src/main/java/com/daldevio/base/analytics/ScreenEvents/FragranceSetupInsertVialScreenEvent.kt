/*
 * Passes the insert-vial setup screen to DiffuserSettingsScreenEvent. The variant is limited to
 * HomeDiffuserSetup, and the flow is chosen by the caller.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class FragranceSetupInsertVialScreenEvent(
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion.HomeDiffuserSetup,
) : DiffuserSettingsScreenEvent(
    screenName = "Fragrance Setup - Insert Vial Screen",
    flow = flow,
    variant = variant
)
