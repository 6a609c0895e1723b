/*
 * Change Wi-Fi screen view, sending the setup version's serialized name as "variant".
 */
package com.daldevio.base.analytics

class ChangeWiFiScreenEvent(
  diffuserSetupVersion: DiffuserSetupVersion,
) : DefaultScreenViewedEvent(
  screenName = "Change Wi-Fi Screen",
  customProperties = mapOf(("variant" to diffuserSetupVersion.serializedName)),
)
