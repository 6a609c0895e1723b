package unnamed

import android.app.Application

/**
 * Product analytics of the signed-in user: started with the application, told who the user is.
 */
interface AnalyticsManager {
    fun initialize(application: Application)

    fun updateUserProfile(userId: String? = null, email: String? = null, name: String? = null)

    fun recordEvent(event: CustomEvent)

    /** Starts a tracker whose step events carry [startTime] as their flow id. */
    fun createSession(startTime: Long): OnboardingAnalyticsTracker
}
