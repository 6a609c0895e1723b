/*
 * Logs App Rating Updated without a diffuser, with the action sent lowercased (RATE_IN_STORE
 * becomes rate_in_store). A null rating is sent as the Double 0.0; otherwise the Float is sent as
 * given.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.AnalyticsKeyConstants.Companion.ACTION_KEY
import com.daldevio.base.analytics.AnalyticsKeyConstants.Companion.RATING_KEY

class AppRatingUpdated(
    action: AppRatingAction,
    rating: Float? = null
) : DefaultAppEvent(
    eventName = "App Rating Updated",
    diffuser = null,
    properties = mapOf(
        ACTION_KEY to action.name.lowercase(),
        RATING_KEY to (rating ?: 0.0)
    )
)
