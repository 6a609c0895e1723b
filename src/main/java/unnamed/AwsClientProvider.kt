/*
 * Supplies one shared AWSMobileClient, created and initialized only when it is first read, to
 * factories for analytics, auth and user-attribute managers. Each factory reads mobileClient, so
 * whichever is called first starts initialization with the application context and the
 * configuration loaded from it.
 */
package unnamed

import android.content.Context
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e

class AwsClientProvider(context: Context): Loggable {
    override val domain: Domain = Domain.AWS
    override val fileName: String = "AwsClient"
    /**
     * The application context is kept rather than the context passed in, so the long-lived AWS
     * objects do not hold on to a shorter-lived component.
     */
    val appContext: Context = context.applicationContext
    val awsConfiguration = AWSConfiguration(appContext)

    /**
     * Lazily initialize the mobileClient property, which will be created when it's first accessed
     */
    private val mobileClientLazy: Lazy<AWSMobileClient> = lazy {
        val client  = AWSMobileClient.getInstance()
        // Initialization runs asynchronously, and both callbacks only log, so the client is
        // returned before it has finished initializing and any error is not passed on.
        client.initialize(appContext, awsConfiguration, object :
            Callback<UserStateDetails> {
            override fun onResult(details: UserStateDetails?) {
                AppLogger2.logger.d(this@AwsClientProvider, "AWSMobileClient initialized ${details?.c()}")
            }

            override fun onError(e: java.lang.Exception?) {
                AppLogger2.logger.e(this@AwsClientProvider, "AWSMobileClient initialization error", e)
            }
        })

        client
    }

    /**
     * Each call builds a new PinpointConfiguration and PinpointManager, so repeated calls give
     * separate analytics managers over the same client.
     */
    fun pinpointAnalytics(): AnalyticsManager {
        val pinpointConfiguration = PinpointConfiguration(
            appContext,
            mobileClient,
            awsConfiguration
        )

        val pinpointManager = PinpointManager(pinpointConfiguration)
        return AwsAnalyticsManager(pinpointManager)
    }

    fun userAttributes() : AuthManager = AwsAuthManager(mobileClient)

    fun authService(): AuthService = AwsAuthService(mobileClient)

    val mobileClient: AWSMobileClient
        get() = mobileClientLazy.value
}
