/*
 * Shared parent for settings screen events: it forwards the name and flow, and sends the home
 * diffuser setup version's serialized name as "variant". Unlike the setup parent, it does not keep
 * the version as a property.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

abstract class DiffuserSettingsScreenEvent(
    screenName: String,
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion.HomeDiffuserSetup
) : DefaultScreenViewedEvent(
    screenName = screenName,
    flow = flow,
    customProperties = mapOf("variant" to variant.serializedName)
)
