/*
 * Factory reset screen view; sends the version's serializedName as variant, passing no flow.
 */
package com.daldevio.base.analytics

class FactoryResetDiffuserScreenEvent(diffuserSetupVersion: DiffuserSetupVersion) :
  DefaultScreenViewedEvent(
    "Factory Reset Diffuser Screen", customProperties = mapOf("variant" to diffuserSetupVersion.serializedName)
  )
