/*
 * Button-tap event for a Discover item, whose source is a fresh DISCOVER-flow screen view named
 * after DiscoverScreen.
 */
package com.daldevio.base.analytics

class DiscoverItemTapped(
  buttonText: String,
  identifier: String,
  title: String
) :
  DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(DiscoverScreen().screenName, flow = AnalyticsAppFlow.DISCOVER),
    buttonText = buttonText,
    customProperties = mapOf(
      "description" to "Discover Item Tapped",
      "title" to title,
      "identifier" to identifier
    )
  )
