/*
 * Logs a view of the leave-diffuser-setup screen under the given flow and setup version.
 */
package com.daldevio.base.analytics

class LeaveDiffuserSetupScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Leave Diffuser Setup Screen",
    flow,
    diffuserSetupVersion
)
