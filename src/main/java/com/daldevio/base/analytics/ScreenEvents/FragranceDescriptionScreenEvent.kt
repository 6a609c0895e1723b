/*
 * Screen-view event that passes only a fixed screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class FragranceDescriptionScreenEvent : DefaultScreenViewedEvent(
    screenName = "Fragrance Description Screen"
)
