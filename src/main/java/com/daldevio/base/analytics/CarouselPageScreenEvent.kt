/*
 * Base for carousel screen views; the setup version is sent as "variant" and the page as "page".
 */
package com.daldevio.base.analytics

/**
 * The map reads the constructor argument page, so a subclass overriding the page property does not
 * change what is sent.
 */
abstract class CarouselPageScreenEvent(
  screenName: String,
  flow: AnalyticsAppFlow,
  diffuserSetupVersion: DiffuserSetupVersion,
  open val page: LearnMoreCarouselPageName,
) : DefaultScreenViewedEvent(
  screenName = screenName,
  flow = flow,
  customProperties = mapOf(
    "variant" to diffuserSetupVersion.serializedName,
    "page" to page.serializedName,
  ),
)
