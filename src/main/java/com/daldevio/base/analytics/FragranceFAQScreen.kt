/*
 * Screen-view event for the Fragrance FAQ screen, built from the screen name alone.
 */
package com.daldevio.base.analytics

class FragranceFAQScreen : DefaultScreenViewedEvent(
    screenName = "Fragrance FAQ Screen",
)
