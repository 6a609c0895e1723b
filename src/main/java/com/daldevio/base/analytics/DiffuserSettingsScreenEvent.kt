/*
 * Base for settings screen views; sends the variant's serializedName as the variant property.
 */
package com.daldevio.base.analytics

abstract class DiffuserSettingsScreenEvent(
  screenName: String,
  flow: AnalyticsAppFlow,
  variant: DiffuserSetupVersion
) : DefaultScreenViewedEvent(screenName, flow, mapOf("variant" to variant.serializedName))
