/*
 * Screen-view event for the Fragrance Description screen, built from the screen name alone.
 */
package com.daldevio.base.analytics

class FragranceDescriptionScreenEvent : DefaultScreenViewedEvent(
    screenName = "Fragrance Description Screen",
)
