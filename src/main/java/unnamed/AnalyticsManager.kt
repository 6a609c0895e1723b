package unnamed

import android.app.Application

/**
 * Product analytics of the signed-in user: started with the application, told who the user is.
 */
interface AnalyticsManager {
    fun initialize(application: Application)

    fun updateUserProfile(userId: String? = null, email: String? = null, name: String? = null)
}
