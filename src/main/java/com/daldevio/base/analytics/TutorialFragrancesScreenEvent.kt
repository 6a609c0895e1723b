/*
 * Screen-view event for the tutorial's fragrances screen, with no properties.
 */
package com.daldevio.base.analytics

class TutorialFragrancesScreenEvent : DefaultScreenViewedEvent(
    screenName = "Tutorial - Fragrances Screen"
)
