/*
 * Sets up the app process at launch. onCreate builds a Segment Analytics client and starts Koin
 * with the listed feature modules. It then enables Crashlytics, Firebase Performance and Datadog,
 * routes Timber through a composite Datadog and Crashlytics logger, and creates notification
 * channels on API 26 and above. Braze and the analytics plugins are then set from the remote
 * notifications SDK variation, and a background job reapplies both each time that flag emits. The
 * companion exposes the process instance, captured in init, and the current Analytics client,
 * which onInAppBraze replaces, so callers should read it each time rather than keep it.
 */
package com.daldevio.android.core

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.google.android.libraries.places.api.Places
import com.daldevio.base.R
import com.daldevio.base.di.BaseKoinModule
import com.daldevio.base.entities.InAppType
import com.daldevio.base.entities.MarketingNotificationsSdkVariation
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.entities.PushNotificationType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.CONFIG_GOOGLE_API_KEY
import com.daldevio.base.utility.CONFIG_REST_BASE_URL_V4
import com.daldevio.base.utility.DATADOG_TOKEN
import com.daldevio.base.utility.SEGMENT_WRITE_KEY
import com.daldevio.base.utility.TaskManager
import com.daldevio.base.utility.UserManager
import com.daldevio.bleapi.base.di.BleApiKoinModule
import com.segment.analytics.kotlin.android.Analytics
import com.segment.analytics.kotlin.core.Analytics
import androidx.emoji2.text.EmojiCompat
import androidx.multidex.MultiDex
import com.daldevio.baseui.pushnotifications.BrazeManager
import com.daldevio.android.di.MobileKoinModule
import com.daldevio.auth.di.AuthKoinModule
import com.daldevio.autodetect.di.AutoDetectKoinModule
import com.daldevio.awaymode.di.AwayModeKoinModule
import com.daldevio.aws.di.AwsKoinModule
import com.daldevio.baseui.di.BaseUiKoinModule
import com.daldevio.bluetoothapi.di.BluetoothApiKoinModule
import com.daldevio.bluetoothbase.di.BluetoothBaseKoinModule
import com.daldevio.carbase.di.CarBaseKoinModule
import com.daldevio.cardiffusercontrol.di.CarDiffuserControlKoinModule
import com.daldevio.cardiffuseronboarding.di.CarDiffuserOnboardingKoinModule
import com.daldevio.datasources.di.DataSourcesKoinModule
import com.daldevio.devicecontrol.di.DeviceControlKoinModule
import com.daldevio.devicesetup.di.DeviceSetupKoinModule
import com.daldevio.explore.di.ExploreKoinModule
import com.daldevio.homeonboarding.di.CommonOnboardingKoinModule
import com.daldevio.homeonboarding.di.HomeSetupKoinModule
import com.daldevio.intro.di.IntroKoinModule
import com.daldevio.scheduling.common.di.SchedulingKoinModule
import com.daldevio.smarthome.di.SmartHomeKoinModule
import com.daldevio.subscriptions.di.SubscriptionsKoinModule
import com.daldevio.usersession.di.UserSessionKoinModule
import com.daldevio.websocket.di.WebSocketKoinModule
import com.datadog.android.Datadog
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.log.Logs
import com.datadog.android.log.LogsConfiguration
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.trace.DatadogTracing
import com.datadog.android.trace.GlobalDatadogTracer
import com.datadog.android.trace.Trace
import com.datadog.android.trace.TraceConfiguration
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.performance
import com.seldevel.SeldevelPlugin
import com.segment.analytics.kotlin.destinations.braze.BrazeDestination
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.android.ext.android.get
import org.koin.ksp.generated.getModule
import org.koin.ksp.generated.module
import timber.log.Timber
import unnamed.AnalyticsManager
import unnamed.CompositeAppLogger
import unnamed.CrashlyticsLogger
import unnamed.DatadogAppLogger
import unnamed.networkModule
class DaldeVioApplication : Application(), Loggable {

    override val domain: Domain = Domain.MOBILE
    override val fileName = "DaldeVioApplication"

    /**
     * Runs the long-lived observer job started by launchNotificationsSdkObserver.
     */
    private val taskManager = TaskManager()

    companion object {
        // Assigned first in onCreate, so reading it earlier throws. onInAppBraze later swaps in a
        // new client, and any code that kept the old reference keeps using that old client.
        lateinit var analytics: Analytics

        private lateinit var instance: DaldeVioApplication

        // Resolved on first read from the instance set in init, so it is usable once the
        // Application object is constructed.
        val applicationInstance: Application by lazy { instance }

        // Read from Settings.Secure on first access and then cached for the life of the process.
        val androidId: String by lazy {
            Settings.Secure.getString(
                instance.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }

        fun appId(): String = androidId

        fun analytics(): Analytics = analytics
    }

    /**
     * Holds whichever listener is currently registered, so that reconfigureBraze can unregister
     * exactly that one before it registers a replacement.
     */
    private lateinit var brazeListener: BrazeActivityLifecycleCallbackListener
    /**
     * Stays null until the observer is launched, and is checked there so a second collector is not
     * started while one is active.
     */
    private var notificationsJob: Job? = null

    init {
        // Runs at construction, before attachBaseContext and onCreate, so the companion accessors
        // work from then on.
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Creates and registers a notification channel.
     */
    private fun createNotificationChannel(
        notificationManager: NotificationManager, id: String,
        nameResource: Int, notificationImportance: Int,
        lockscreenVisibility: Int = Notification.VISIBILITY_PRIVATE, description: String? = null
    ): NotificationChannel {
        val channel = NotificationChannel(
            id, resources.getString(nameResource),
            notificationImportance
        )
        channel.lockscreenVisibility = lockscreenVisibility
        // When no description is given, the channel's description is left unset.
        if (description != null) {
            channel.description = description
        }
        channel.lightColor = Color.GREEN
        channel.enableLights(true)

        notificationManager.createNotificationChannel(channel)
        return channel
    }

    override fun onCreate() {
        super.onCreate()
        // Built before Koin starts, with the Seldevel plugin attached. configureAnalyticsPlugins
        // may later replace this client or change its plugins.
        analytics = Analytics(
            SEGMENT_WRITE_KEY, applicationContext
        ) {
            trackApplicationLifecycleEvents = true
            application = instance
            flushAt = 5
        }
        analytics.add(SeldevelPlugin(applicationContext))

        // Koin must start before initBraze and the AnalyticsManager lookup, because both resolve
        // objects with get.
        initKoin()
        initPerformanceMonitoring()
        initDatadog()
        initLogging()
        EmojiCompat.init(this)
        initDebugTools()
        // The error handler logs through Timber, so it is set after initLogging and its
        // messages reach the Datadog and Crashlytics loggers.
        setupRxErrorHandler()

        // Notification channels exist only from API 26 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }

        initBraze()

        // Braze is configured first and then disabled for signed-out users.
        if (!UserManager.isUserSignedIn()) {
            Braze.disableSdk(this)
        }

        // Applies the flag value as read now; the observer launched next reapplies Braze and the
        // plugins on each later emission.
        configureAnalyticsPlugins(FeatureFlags.Remote.getNotificationsSdkVariation)
        launchNotificationsSdkObserver()

        get<AnalyticsManager>().initialize(this)

        Places.initializeWithNewPlacesApiEnabled(this, CONFIG_GOOGLE_API_KEY)
    }

    private fun initDatadog() {
        Timber.i("Initializing Datadog")

        // Consent is fixed to GRANTED and the environment to "prod", whatever the build.
        val consent = TrackingConsent.GRANTED
        val configuration = Configuration.Builder(
            DATADOG_TOKEN,
            "prod"
        ).build()
        // Datadog is initialized here, before initLogging plants DatadogAppLogger.
        Datadog.initialize(this, configuration, consent)

        val logsConfiguration = LogsConfiguration.Builder().build()
        Logs.enable(logsConfiguration)

        val traceConfiguration = TraceConfiguration.Builder().build()
        Trace.enable(traceConfiguration)
        // registerIfAbsent leaves any tracer already registered in place, so calling this twice
        // keeps the first tracer.
        GlobalDatadogTracer.registerIfAbsent(DatadogTracing.newTracerBuilder().withServiceName("mobile_app_android").build())
    }

    private fun initPerformanceMonitoring() {
        // Crashlytics collection is always on, while performance collection follows the remote
        // flag as read once at startup.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        val firebasePerformance = Firebase.performance
        firebasePerformance.setPerformanceCollectionEnabled(FeatureFlags.Remote.isPerformanceMonitoringEnabled)
    }

    private fun initKoin() {
        val restBaseUrl = CONFIG_REST_BASE_URL_V4
        // The same base URL is passed for both URL arguments.
        val mobileData = MobileApiData(4, restBaseUrl, restBaseUrl)
        startKoin {
            androidContext(this@DaldeVioApplication)
            modules(
                listOf(
                    MobileKoinModule().module,
                    BaseKoinModule().getModule(),
                    networkModule(mobileData, UserManager),
                    AuthKoinModule().module,
                    UserSessionKoinModule().getModule(),
                    AwsKoinModule().getModule(),
                    DataSourcesKoinModule().module,
                    WebSocketKoinModule().module,
                    BaseUiKoinModule().getModule(),
                    BluetoothBaseKoinModule().getModule(),
                    BluetoothApiKoinModule().getModule(),
                    AutoDetectKoinModule().module,
                    BleApiKoinModule().getModule(),
                    CarBaseKoinModule().getModule(),
                    DeviceControlKoinModule().module,
                    DeviceSetupKoinModule().getModule(),
                    CommonOnboardingKoinModule().module,
                    HomeSetupKoinModule().module,
                    IntroKoinModule().getModule(),
                    SchedulingKoinModule().module,
                    ExploreKoinModule().module,
                    SubscriptionsKoinModule().module,
                    CarDiffuserControlKoinModule().getModule(),
                    CarDiffuserOnboardingKoinModule().getModule(),
                    SmartHomeKoinModule().getModule(),
                    AwayModeKoinModule().module
                )
            )
        }
    }

    private fun initLogging() {
        Timber.apply {
            // Timber.tag sets the tag for the next log call on the calling thread only.
            tag("DALDEVIO")

            val loggers = mutableListOf(
                DatadogAppLogger(),
                CrashlyticsLogger()
            )

            val appLoggers = CompositeAppLogger(loggers)

            // Removing every previously planted tree leaves the composite logger as the only
            // destination for Timber.
            uprootAll()

            plant(appLoggers)
        }
    }

    // No-op.
    private fun initDebugTools() {}

    private fun initBraze() {
        val notificationsSdkVariation = FeatureFlags.Remote.getNotificationsSdkVariation
        // This first listener is never registered. It exists so that reconfigureBraze can pass
        // brazeListener to unregisterActivityLifecycleCallbacks without reading an uninitialized
        // lateinit.
        brazeListener = BrazeActivityLifecycleCallbackListener(
            false,
            notificationsSdkVariation.inApp == InAppType.BRAZE
        )

        reconfigureBraze(notificationsSdkVariation)
    }

    private fun reconfigureBraze(notificationsSdkVariation: MarketingNotificationsSdkVariation) {
        // BrazeManager comes from Koin, so this runs only after initKoin.
        get<BrazeManager>().initBraze()

        // Removing the old listener first keeps activity events from reaching two Braze listeners
        // after the flag changes.
        unregisterActivityLifecycleCallbacks(brazeListener)

        val listener = BrazeActivityLifecycleCallbackListener(
            false,
            notificationsSdkVariation.inApp == InAppType.BRAZE
        )
        brazeListener = listener

        registerActivityLifecycleCallbacks(listener)
    }

    private fun configureAnalyticsPlugins(marketingNotificationsSdkVariation: MarketingNotificationsSdkVariation) {
        // For example, an in-app type of BRAZE goes straight to the Braze setup. Any other in-app
        // type goes to onInAppSeldeVel, which still takes the Braze setup when push is BRAZE.
        when (marketingNotificationsSdkVariation.inApp) {
            InAppType.BRAZE -> onInAppBraze(marketingNotificationsSdkVariation)
            else -> onInAppSeldeVel(marketingNotificationsSdkVariation)
        }
    }

    private fun onInAppBraze(marketingNotificationsSdkVariation: MarketingNotificationsSdkVariation) {
        // The Seldevel plugin is removed only when one is attached.
        if (analytics.find(SeldevelPlugin::class) != null) {
            analytics.remove(SeldevelPlugin(applicationContext))
        }

        // Replaces the companion's client. This new client collects the device id, tracks
        // lifecycle events and deep links, and flushes after five events.
        analytics = Analytics(
            SEGMENT_WRITE_KEY, applicationContext
        ) {
            collectDeviceId = true
            trackApplicationLifecycleEvents = true
            trackDeepLinks = true
            flushAt = 5
            flushInterval = 0
        }

        // The Braze destination is added to the new client, not to the one that was replaced.
        analytics.add(BrazeDestination(applicationContext))

        Timber.d(this, "Braze analytics plugin added.")
    }

    private fun onInAppSeldeVel(marketingNotificationsSdkVariation: MarketingNotificationsSdkVariation) {
        // With Seldevel in-app messages but Braze push, the Braze setup path is still taken.
        if (marketingNotificationsSdkVariation.pushNotifications == PushNotificationType.BRAZE) {
            onInAppBraze(marketingNotificationsSdkVariation)
            return
        }

        if (analytics.find(BrazeDestination::class) != null) {
            analytics.remove(BrazeDestination(applicationContext))
        }

        Analytics(
            SEGMENT_WRITE_KEY, applicationContext
        ) {
            trackApplicationLifecycleEvents = true
            application = instance
            flushAt = 5
        }

        // The plugin is added to whatever client the companion currently holds.
        analytics.add(SeldevelPlugin(applicationContext))

        Timber.d(this, "Seldevel analytics plugin added.")
    }

    private fun createNotificationChannels() {
        val notificationManager: NotificationManager = this.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        // An existing default channel is taken as proof that both channels were created before, so
        // neither is created again. The public channel is made only together with the default one.
        val lowPriorityChannel = notificationManager.getNotificationChannel("pura_default_channel")
        if (lowPriorityChannel == null) {
            notificationManager.createNotificationChannels(
                listOf(
                    createNotificationChannel(
                        notificationManager,
                        "pura_default_channel",
                        R.string.application_name,
                        NotificationManager.IMPORTANCE_LOW
                    ),
                    createNotificationChannel(
                        notificationManager,
                        "pura_public_channel",
                        R.string.application_name,
                        NotificationManager.IMPORTANCE_HIGH
                    )
                )
            )
        }
    }

    private fun setupRxErrorHandler() {
        val application = this

        // Errors that RxJava cannot deliver to a subscriber are logged here instead of going
        // through RxJava's default, which passes them to the thread's uncaught exception handler.
        val errorHandler: (Throwable) -> Unit = { e ->
            Timber.e(application, "RxJava undeliverable error", e)
        }
        RxJavaPlugins.setErrorHandler(errorHandler)
    }

    private fun launchNotificationsSdkObserver() {
        // A null job or one that has finished both allow a new launch. An active job blocks a
        // duplicate collector.
        if (notificationsJob?.isActive != true) {
            // Observe NotificationsSdkVariation changes
            notificationsJob = taskManager.launch(
                "com.daldevio.android.call_type.observe_notifications_sdk_ff",
                LocalDispatchers.IO
            ) {

                // collectLatest cancels the block still running for an older variation when a
                // newer one arrives, so only the newest value is guaranteed to be fully applied.
                FeatureFlags.Remote.observeNotificationsSdkVariation.collectLatest { notificationsSdkVariation ->

                    Timber.d(
                        this@DaldeVioApplication,
                        "New value(variation) for Marketing Notifications SDK : $notificationsSdkVariation"
                    )

                    // Braze is reconfigured before the analytics plugins, the same order onCreate
                    // uses.
                    reconfigureBraze(notificationsSdkVariation)

                    configureAnalyticsPlugins(notificationsSdkVariation)
                }
            }
        }
    }
}
