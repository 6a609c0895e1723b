/*
 * Setup screen event for the no-diffuser-found step, carrying the caller's flow and setup version.
 */
package com.daldevio.base.analytics

class NoDiffusersFoundScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Connect To Pura - No Diffuser Found Screen", flow, diffuserSetupVersion)
