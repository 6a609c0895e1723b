/*
 * A screen-viewed event whose screen name is fixed to App Rating Screen.
 */
package com.daldevio.base.analytics

class AppRatingScreenEvent : DefaultScreenViewedEvent(
    screenName = "App Rating Screen"
)
