/*
 * A diffuser setup screen event for leaving setup that forwards the flow and setup version
 * unchanged.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class LeaveDiffuserSetupScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion) : DiffuserSetupScreenEvent(
    "Leave Diffuser Setup Screen",
    flow,
    diffuserSetupVersion
)
