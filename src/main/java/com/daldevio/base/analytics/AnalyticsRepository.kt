package com.daldevio.base.analytics

import kotlinx.coroutines.flow.Flow

/**
 * eventsFlow yields single events, while eventsHistory yields them as a list.
 */
interface AnalyticsRepository {
    fun logEvent(event: AnalyticsEvent)
    fun logScreen(screen: ScreenEvent)
    fun setUserData(userAnalyticsData: UserAnalyticsData)
    fun resetUserData()
    fun flush()

    fun eventsFlow(): Flow<AnalyticsLog>
    fun eventsHistory(): Flow<List<AnalyticsLog>>
}
