/*
 * Records app analytics and user profile data in Amazon Pinpoint through the given
 * PinpointManager. Custom events become Pinpoint events queued on the analytics client. A
 * repeating callback on a background Handler thread submits them every INTERVAL while the app is
 * in the foreground. The lifecycle tracker registered in initialize drives onForeground and
 * onBackground; onBackground cancels that loop, stops the session and flushes. updateUserProfile
 * merges the id, email and name into a shared EndpointUser and sends it to Pinpoint on an IO
 * coroutine.
 */
package unnamed

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient
import com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient
import com.amazonaws.mobileconnectors.pinpoint.internal.core.PinpointContext
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfileUser
import com.amazonaws.services.pinpoint.model.EndpointRequest
import com.amazonaws.services.pinpoint.model.EndpointUser
import com.amazonaws.services.pinpoint.model.UpdateEndpointRequest
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.LocalDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

class AwsAnalyticsManager(val pinpointManager: PinpointManager) : AnalyticsManager, AnalyticsLifecycle,
    Loggable {

    override val domain: Domain = Domain.AWS
    override val fileName: String = "AwsAnalyticsManagerImpl"

    /**
     * The SupervisorJob keeps one failed endpoint update from cancelling the scope for later
     * launches.
     */
    private val scope = CoroutineScope(LocalDispatchers.IO + SupervisorJob())

    // Instantiate the EndpointUser object
    private val endpointUser by lazy {
        // The single instance is reused by every updateUserProfile call, so attributes set earlier
        // persist into later updates.
        EndpointUser()
    }

    private val lifecycleTracker: AppForegroundTracker = AppForegroundTracker(this)

    /**
     * Gives submitRunnable a dedicated looper, so periodic submission runs off the main thread.
     */
    private val handler = HandlerThread("AwsAnalyticsManager").apply {
        start()
    }.let {
        Handler(it.looper)
    }

    /**
     * Reposts itself after each submit, repeating until onBackground removes all callbacks from
     * the handler.
     */
    private val submitRunnable: Runnable = Runnable {
        Log.d("ACMEAPP", "AWS Auto submitting events after $INTERVAL seconds")
        analyticsClient.submitEvents()
        handler.postDelayed(submitRunnable, INTERVAL)
    }

    companion object {
        /**
         * 1000 * 10 = 10,000, used as a postDelayed delay in milliseconds, so 10 seconds.
         */
        const val INTERVAL = (1000 * 10).toLong()
    }

    override fun initialize(application: Application) {
        lifecycleTracker.register(application)
    }

    override fun recordEvent(event: CustomEvent) {
        val analyticsEvent = analyticsClient.createEvent(event.eventName).apply {
            val eventAttrs = event.attrs
            // A null attrs map yields an event carrying only its name.
            eventAttrs?.forEach {
                addAttribute(it.key, it.value)
            }
        }
        Timber.d(this, "Submitting AWS analytics event $analyticsEvent")

        analyticsClient.recordEvent(analyticsEvent)
    }

    override fun updateUserProfile(
        userId: String?,
        email: String?,
        name: String?
    ) {

        val client = targetingClient

        val endpointProfile = client.currentEndpoint()

        // Without an existing profile user, a new one is made; it is attached to the profile only
        // when userId is non-null.
        val user = endpointProfile.user ?: EndpointProfileUser()

        // Carry over the user ID already present on the endpoint profile
        user.userId?.let {
            endpointUser.userId = it
        }

        // Create a map for user attributes.
        val userAttributesMap = endpointUser.userAttributes ?: mutableMapOf()

        // A null userId keeps any id carried over above; for example, a profile id "u1" and userId
        // null leave endpointUser.userId as "u1".
        if (userId != null) {
            endpointUser.userId = userId
            user.userId = userId
            endpointProfile.user = user
        }

        // Null or blank values leave any earlier entry in the reused map unchanged rather than
        // clearing it.
        email?.takeIf { it.isNotBlank() }?.let {
            userAttributesMap["email"] = listOf(it)
        }
        name?.takeIf { it.isNotBlank() }?.let {
            userAttributesMap["name"] = listOf(it)
        }

        endpointUser.userAttributes = userAttributesMap

        // Update the user's EndpointProfile.
        scope.launch {
            try {
                Timber.d(this@AwsAnalyticsManager, "Updating user's EndpointProfiler")
                updateEndpoint(targetingClient, pinpointContext, endpointUser)
                Timber.d(this@AwsAnalyticsManager, "EndpointProfile updated successfully.")
            } catch (e: Exception) {
                if (e is AmazonServiceException) {
                    Timber.e(this@AwsAnalyticsManager, "AmazonServiceException occurred during endpoint update:", e)
                } else if (e is AmazonClientException) {
                    Timber.e(this@AwsAnalyticsManager, "AmazonClientException occurred during endpoint update:", e)
                }
            }
        }
    }

    override fun createSession(startTime: Long): OnboardingAnalyticsTracker {
        return OnboardingAnalyticsTracker(this, startTime)
    }

    override fun onBackground() {
        // A null token removes every pending callback, stopping the submit loop before the session
        // ends and events are flushed.
        handler.removeCallbacksAndMessages(null)
        sessionClient.stopSession()
        flushEvents()
    }

    override fun onForeground() {
        sessionClient.startSession()
        handler.postDelayed(submitRunnable, INTERVAL)
    }

    /**
     * Each access reads the client from pinpointManager again instead of caching it.
     */
    private val analyticsClient: AnalyticsClient
        get() = pinpointManager.analyticsClient

    private val sessionClient: SessionClient
        get() = pinpointManager.sessionClient

    private val pinpointContext: PinpointContext
        get() = pinpointManager.pinpointContext

    private val targetingClient: TargetingClient
        get() = pinpointManager.targetingClient

    /**
     * Submits the analytics events queued on the device.
     */
    private fun flushEvents() {
        analyticsClient.submitEvents()
    }

    /**
     * Sends the user (id and attributes) of the current endpoint to Pinpoint.
     */
    private fun updateEndpoint(targetingClient: TargetingClient, pinpointContext: PinpointContext, endpointUser: EndpointUser) {
        // The application and endpoint ids come from the current endpoint, while the request body
        // carries only the shared user.
        val endpointProfile = targetingClient.currentEndpoint()
        pinpointContext.pinpointServiceClient.updateEndpoint(
            UpdateEndpointRequest()
                .withApplicationId(endpointProfile.applicationId)
                .withEndpointId(endpointProfile.endpointId)
                .withEndpointRequest(EndpointRequest().withUser(endpointUser))
        )
    }

}
