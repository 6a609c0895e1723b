/*
 * Logs screen views and on-screen durations to Firebase Analytics and sets its user id.
 * setFragmentStartTimestamp stores a start time and logs screen_view. sendFragmentEnd later logs
 * an event named by the lowercased screen name, carrying the whole seconds elapsed, so the start
 * call must come first.
 */
package com.daldevio.base.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.core.os.bundleOf
import java.util.Date

class FirebaseAnalyticsRepository(context: Context) {

    private val firebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(context)

    private var fragmentStartTimestamp: Date? = null

    fun sendFragmentEnd(activityName: String) {
        val startTimestamp = fragmentStartTimestamp

        // With no prior start call nothing is logged. The start time is never cleared, so a second
        // end call measures from the same start.
        if (startTimestamp != null) {
            val screenEndTimestamp = Date(System.currentTimeMillis())
            val params = Bundle().also { bundle ->
                val durationInSeconds =
                    (screenEndTimestamp.time - startTimestamp.time) / 1000
                bundle.putLong(KEY_SCREEN_TIME_SECONDS, durationInSeconds)
            }
            firebaseAnalytics.logEvent(activityName.lowercase(), params)
        }
    }

    fun setFragmentStartTimestamp(activityName: String, className: String) {
        fragmentStartTimestamp = Date(System.currentTimeMillis())
        val params = bundleOf(
            FirebaseAnalytics.Param.SCREEN_NAME to activityName,
            FirebaseAnalytics.Param.SCREEN_CLASS to className
        )
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    fun setUserId(userUid: String) {
        firebaseAnalytics.setUserId(userUid)
    }

    companion object {
        const val KEY_SCREEN_TIME_SECONDS = "screen_time_seconds"
    }
}
