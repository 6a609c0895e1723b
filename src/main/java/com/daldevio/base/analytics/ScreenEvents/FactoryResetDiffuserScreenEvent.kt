/*
 * Reports the factory-reset screen without a flow argument. The only custom property is variant,
 * taken from the setup version's serializedName.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * Only HomeDiffuserSetup versions are accepted. The serializedName becomes the variant value.
 */
class FactoryResetDiffuserScreenEvent(
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup,
) : DefaultScreenViewedEvent(
    screenName = "Factory Reset Diffuser Screen",
    customProperties = mapOf(
        "variant" to diffuserSetupVersion.serializedName
    )
)
