/*
 * A diffuser setup screen event for the updating screen that accepts any setup version.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class LegacyDiffuserUpdatingScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion)
    : DiffuserSetupScreenEvent("Diffuser Updating Screen",
        flow,
        diffuserSetupVersion)
