/*
 * Reports the fix-my-diffuser screen with no flow. The single variant property comes from the
 * setup version's serializedName.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * The parameter type restricts callers to HomeDiffuserSetup setup versions.
 */
class FixMyDiffuserScreenEvent(
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DefaultScreenViewedEvent(
    screenName = "Fix My Diffuser Screen",
    customProperties = mapOf(
        "variant" to diffuserSetupVersion.serializedName
    )
)
