/*
 * A screen-viewed event with a fixed name and no flow argument.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class FragranceUsageScreen : DefaultScreenViewedEvent(screenName = "Fragrance Usage Screen")
