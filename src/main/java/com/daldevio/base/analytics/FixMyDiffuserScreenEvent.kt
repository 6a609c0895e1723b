/*
 * Screen-view event for Fix My Diffuser, tagging the setup version's serialized name as "variant".
 */
package com.daldevio.base.analytics

class FixMyDiffuserScreenEvent (
    diffuserSetupVersion: DiffuserSetupVersion
) : DefaultScreenViewedEvent(
    screenName = "Fix My Diffuser Screen",
    customProperties = mapOf("variant" to diffuserSetupVersion.serializedName),
)
