/*
 * Base for setup screen views; keeps diffuserSetupVersion readable and reports its serializedName
 * as variant.
 */
package com.daldevio.base.analytics

abstract class DiffuserSetupScreenEvent(
  screenName: String,
  flow: AnalyticsAppFlow,
  val diffuserSetupVersion: DiffuserSetupVersion
) : DefaultScreenViewedEvent(screenName, flow, mapOf("variant" to diffuserSetupVersion.serializedName))
