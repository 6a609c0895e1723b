/*
 * App event for a viewed Discover item, with identifier, title and position, under the DISCOVER
 * flow and screen.
 */
package com.daldevio.base.analytics

class DiscoverItemViewed(identifier: String, title: String, position: Int) :
  DefaultAppEvent(
    "Discover Item Viewed", diffuser = null, flow = AnalyticsAppFlow.DISCOVER, screenName = DiscoverScreen().screenName,
    properties = mapOf(
      "identifier" to identifier,
      "title" to title,
      "position" to position
    )
  )
