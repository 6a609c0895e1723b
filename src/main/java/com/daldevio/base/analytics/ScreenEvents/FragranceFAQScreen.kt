/*
 * Screen-view event for the fragrance FAQ, carrying only a fixed name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class FragranceFAQScreen : DefaultScreenViewedEvent(
    screenName = "Fragrance FAQ Screen"
)
