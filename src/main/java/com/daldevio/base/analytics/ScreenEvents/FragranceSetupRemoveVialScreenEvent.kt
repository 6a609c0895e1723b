/*
 * Names the remove-vial screen as a diffuser settings event; it accepts only the home diffuser
 * setup variant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class FragranceSetupRemoveVialScreenEvent(flow: AnalyticsAppFlow, variant: DiffuserSetupVersion.HomeDiffuserSetup) : DiffuserSettingsScreenEvent(
    "Fragrance Setup - Remove Vial Screen",
    flow,
    variant
)
