/*
 * Implements AnalyticsRepository by passing each call unchanged to one SegmentAnalyticsRepository,
 * including the two log streams it returns. Callers can depend on the interface while events,
 * screens, user-data changes and flushes all reach that single delegate. The gateway keeps no
 * state and adds no call order of its own.
 */
package com.daldevio.base.analytics

import kotlinx.coroutines.flow.Flow

class AnalyticsRepositoryGateway(
    private val segmentAnalytics: SegmentAnalyticsRepository
): AnalyticsRepository {
    override fun logEvent(event: AnalyticsEvent) {
        segmentAnalytics.logEvent(event)
    }

    override fun logScreen(screen: ScreenEvent) {
        segmentAnalytics.logScreen(screen)
    }

    override fun setUserData(userAnalyticsData: UserAnalyticsData) {
        segmentAnalytics.setUserData(userAnalyticsData)
    }

    override fun resetUserData() {
        segmentAnalytics.resetUserData()
    }

    override fun flush() {
        segmentAnalytics.flush()
    }

    override fun eventsFlow(): Flow<AnalyticsLog> {
        return segmentAnalytics.eventsFlow()
    }

    override fun eventsHistory(): Flow<List<AnalyticsLog>> {
        return segmentAnalytics.eventsHistory()
    }
}
