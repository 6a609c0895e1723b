/*
 * Shared parent for setup screen events: it forwards the name and flow, sends the setup version's
 * serialized name as "variant", and keeps the version as a public property for subclasses and
 * callers.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

abstract class DiffuserSetupScreenEvent(
    screenName: String,
    flow: AnalyticsAppFlow,
    val diffuserSetupVersion: DiffuserSetupVersion
) : DefaultScreenViewedEvent(
    screenName = screenName,
    flow = flow,
    customProperties = mapOf("variant" to diffuserSetupVersion.serializedName)
)
