/*
 * Logs a view of the legacy vials education screen under the given flow and setup version.
 */
package com.daldevio.base.analytics

class LegacyVialsEducationScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    "Legacy Vials Education Screen",
    flow,
    diffuserSetupVersion
)
