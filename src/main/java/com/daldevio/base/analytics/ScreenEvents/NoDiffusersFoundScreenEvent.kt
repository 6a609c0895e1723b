/*
 * A setup screen event whose name is joined from two string literals when it is constructed.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class NoDiffusersFoundScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
)
    : DiffuserSetupScreenEvent("Connect To Pura - No Diffuser Found " +
        "Screen", flow, diffuserSetupVersion)
