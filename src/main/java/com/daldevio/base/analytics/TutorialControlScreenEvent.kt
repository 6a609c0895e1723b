/*
 * Screen-view event for the tutorial's control screen, with no properties.
 */
package com.daldevio.base.analytics

class TutorialControlScreenEvent : DefaultScreenViewedEvent(
    screenName = "Tutorial - Control Screen"
)
