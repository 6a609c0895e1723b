package com.daldevio.base.analytics

import unnamed.Flow3

/**
 * eventsFlow yields single events, while eventsHistory yields them as arrays.
 */
interface AnalyticsRepository {
    fun logEvent(event: AnalyticsEvent)
    fun logScreen(screen: ScreenEvent)
    fun setUserData(userAnalyticsData: UserAnalyticsData)
    fun resetUserData()
    fun flush()

    fun eventsFlow(): Flow3<AnalyticsEvent>
    fun eventsHistory(): Flow3<Array<AnalyticsEvent>>
}
