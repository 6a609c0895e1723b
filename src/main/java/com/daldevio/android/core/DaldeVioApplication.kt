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
import com.daldevio.base.utility.DaldeVioConfig
import com.daldevio.base.utility.TaskManager
import com.daldevio.base.utility.UserManager
import com.daldevio.bleapi.base.di.BleApiKoinModule
import com.segment.analytics.kotlin.core.Analytics
import io.opentracing.util.GlobalTracer
import unnamed.AccountKoinModule
import unnamed.AlexaKoinModule
import unnamed.Analytics
import unnamed.AnalyticsKoinModule
import unnamed.AnalyticsManager
import unnamed.AppKoinModule
import unnamed.AppLogger
import unnamed.SeldevelPlugin
import unnamed.AuthKoinModule
import unnamed.AwayModeKoinModule
import unnamed.BluetoothKoinModule
import unnamed.BluetoothScanKoinModule
import unnamed.BrazeConfigProvider
import unnamed.BrazePlugin
import unnamed.CartKoinModule
import unnamed.CatalogKoinModule
import unnamed.CheckoutKoinModule
import unnamed.CompositeAppLogger
import unnamed.ConsoleKoinModule
import unnamed.CrashReporting
import unnamed.CrashlyticsLogger
import unnamed.DashboardKoinModule
import unnamed.DatadogAppLogger
import unnamed.DatadogConfiguration
import unnamed.DatadogLogs
import unnamed.DatadogLogsConfiguration
import unnamed.DatadogSdk
import unnamed.DatadogTrace
import unnamed.DatadogTraceConfiguration
import unnamed.DatadogTracer
import unnamed.DeviceKoinModule
import unnamed.DiffuserKoinModule
import unnamed.FirebaseServices
import unnamed.FragranceKoinModule
import unnamed.HomeKoinModule
import unnamed.InboxKoinModule
import unnamed.Job
import unnamed.MultiDexInstaller
import unnamed.PairingKoinModule
import unnamed.RxPlugins
import unnamed.ScheduleKoinModule
import unnamed.SettingsKoinModule
import unnamed.SubscriptionKoinModule
import unnamed.TrackingConsent
import unnamed.UserKoinModule
import unnamed.androidContext
import unnamed.collectLatest
import unnamed.get
import unnamed.module
import unnamed.networkModule
import unnamed.performance
import unnamed.startKoin

class DaldeVioApplication : Application(), Loggable {

    override val domain: Domain = Domain.MOBILE
    override val fileName = "DaldeVioApplication"

    private val taskManager = TaskManager()

    companion object {
        lateinit var analytics: Analytics

        private lateinit var instance: DaldeVioApplication

        val applicationInstance: Application by lazy { instance }

        val androidId: String by lazy {
            Settings.Secure.getString(
                instance.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }
    }

    private lateinit var brazeListener: BrazeActivityLifecycleCallbackListener
    private var notificationsJob: Job? = null

    /**
     * This runs during construction, before attachBaseContext and onCreate, so the companion
     * members can read instance from then on. androidId also needs the content resolver, so it
     * must not be read before the base context is attached.
     */
    init {
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // The extra dex files are installed here, before onCreate, so classes in them can load
        // when startup code first uses them.
        MultiDexInstaller.install(this)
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
        // analytics is lateinit, so any read before this assignment throws.
        // configureAnalyticsPlugins later reads and may replace this instance.
        analytics = Analytics(
            DaldeVioConfig.SEGMENT_WRITE_KEY, applicationContext
        ) {
            trackApplicationLifecycleEvents = true
            application = instance
            flushAt = 5
        }
        analytics.i(SeldevelPlugin(applicationContext))

        // Koin must be started before the get<AnalyticsManager>() call further down, or that
        // lookup fails.
        initKoin()
        initPerformanceMonitoring()
        // The Datadog SDK is set up before initLogging installs DatadogAppLogger.
        initDatadog()
        initLogging()
        androidx.emoji2.text.c.j(this)
        initDebugTools()
        // The error handler logs through AppLogger, so it is set after initLogging and its
        // messages reach the Datadog and Crashlytics loggers.
        setupRxErrorHandler()

        // NotificationChannel exists only from API 26, so channels are never created on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }

        initBraze()

        // Braze is configured first and then disabled for signed-out users.
        if (!UserManager.isUserSignedIn()) {
            Braze.disableSdk(this)
        }

        // The current flag value is applied once here. The observer below applies every later
        // value.
        configureAnalyticsPlugins(FeatureFlags.Remote.getNotificationsSdkVariation)
        launchNotificationsSdkObserver()

        get<AnalyticsManager>().initialize(this)

        // Places is initialized last, after the feature setup above.
        Places.initializeWithNewPlacesApiEnabled(this, DaldeVioConfig.getCONFIG_GOOGLE_API_KEY())
    }

    private fun initDatadog() {
        AppLogger.info("Initializing Datadog")

        val consent = TrackingConsent.GRANTED
        val configuration = DatadogConfiguration.Builder(
            DaldeVioConfig.DATADOG_TOKEN,
            "prod"
        ).build()
        DatadogSdk.initialize(this, configuration, consent)

        val logsConfiguration = DatadogLogsConfiguration.Builder().build()
        DatadogLogs.enable(logsConfiguration)

        val traceConfiguration = DatadogTraceConfiguration.Builder().build()
        DatadogTrace.enable(traceConfiguration)
        GlobalTracer.e(DatadogTracer.Builder().setService("mobile_app_android").build())
    }

    private fun initPerformanceMonitoring() {
        CrashReporting.getInstance().setCollectionEnabled(true)
        val firebasePerformance = FirebaseServices.performance
        firebasePerformance.setPerformanceCollectionEnabled(FeatureFlags.Remote.isPerformanceMonitoringEnabled)
    }

    private fun initKoin() {
        val restBaseUrl = DaldeVioConfig.CONFIG_REST_BASE_URL_V4
        // Both URL arguments use the same V4 base URL.
        val mobileData = MobileApiData(4, restBaseUrl, restBaseUrl)
        startKoin {
            androidContext(this@DaldeVioApplication)
            modules(
                listOf(
                    AppKoinModule().module,
                    BaseKoinModule().module,
                    networkModule(mobileData, UserManager),
                    AuthKoinModule().module,
                    UserKoinModule().module,
                    DeviceKoinModule().module,
                    FragranceKoinModule().module,
                    BluetoothKoinModule().module,
                    BluetoothScanKoinModule().module,
                    BleApiKoinModule().module,
                    AccountKoinModule().module,
                    AnalyticsKoinModule().module,
                    DiffuserKoinModule().module,
                    ScheduleKoinModule().module,
                    HomeKoinModule().module,
                    SettingsKoinModule().module,
                    DashboardKoinModule().module,
                    CartKoinModule().module,
                    CheckoutKoinModule().module,
                    CatalogKoinModule().module,
                    SubscriptionKoinModule().module,
                    ConsoleKoinModule().module,
                    InboxKoinModule().module,
                    PairingKoinModule().module,
                    AlexaKoinModule().module,
                    AwayModeKoinModule().module
                )
            )
        }
    }

    private fun initLogging() {
        AppLogger.apply {
            setTag("DALDEVIO")

            val loggers = mutableListOf(
                DatadogAppLogger(),
                CrashlyticsLogger()
            )

            val appLoggers = CompositeAppLogger(loggers)

            // Existing loggers are cleared before the composite is added, so a repeated call does
            // not duplicate output.
            clearLoggers()

            addLogger(appLoggers)
        }
    }

    // No-op.
    private fun initDebugTools() {}

    private fun initBraze() {
        val notificationsSdkVariation = FeatureFlags.Remote.getNotificationsSdkVariation
        // This assignment gives reconfigureBraze a listener to unregister on its first run.
        brazeListener = BrazeActivityLifecycleCallbackListener(
            false,
            notificationsSdkVariation.inApp == InAppType.BRAZE
        )

        reconfigureBraze(notificationsSdkVariation)
    }

    private fun reconfigureBraze(notificationsSdkVariation: MarketingNotificationsSdkVariation) {
        BrazeConfigProvider.configure(this, BrazeConfigProvider.configBuilder(this).build())

        // The previous listener is removed before a new one is registered, so only one Braze
        // listener receives activity callbacks. The second constructor argument is true only when
        // in-app messages use Braze.
        unregisterActivityLifecycleCallbacks(brazeListener)

        val listener = BrazeActivityLifecycleCallbackListener(
            false,
            notificationsSdkVariation.inApp == InAppType.BRAZE
        )
        brazeListener = listener

        registerActivityLifecycleCallbacks(listener)
    }

    private fun configureAnalyticsPlugins(marketingNotificationsSdkVariation: MarketingNotificationsSdkVariation) {
        when (marketingNotificationsSdkVariation.inApp) {
            InAppType.BRAZE -> onInAppBraze(marketingNotificationsSdkVariation)
            else -> onInAppSeldeVel(marketingNotificationsSdkVariation)
        }
    }

    private fun onInAppBraze(marketingNotificationsSdkVariation: MarketingNotificationsSdkVariation) {
        // The Seldevel plugin is removed only when one is attached.
        if (analytics.n(SeldevelPlugin::class) != null) {
            analytics.x(SeldevelPlugin(applicationContext))
        }

        // This reassigns the shared companion field. Code that kept the previous instance still
        // holds it.
        analytics = Analytics(
            DaldeVioConfig.SEGMENT_WRITE_KEY, applicationContext
        ) {
            collectDeviceId = true
            trackApplicationLifecycleEvents = true
            trackDeepLinks = true
            flushAt = 5
            flushInterval = 0
        }

        analytics.i(BrazePlugin(applicationContext))

        AppLogger.d(this, "Braze analytics plugin added.")
    }

    private fun onInAppSeldeVel(marketingNotificationsSdkVariation: MarketingNotificationsSdkVariation) {
        // With Seldevel in-app messages but Braze push, the Braze setup path is still taken.
        if (marketingNotificationsSdkVariation.pushNotifications == PushNotificationType.BRAZE) {
            onInAppBraze(marketingNotificationsSdkVariation)
            return
        }

        if (analytics.n(BrazePlugin::class) != null) {
            analytics.x(BrazePlugin(applicationContext))
        }

        Analytics(
            DaldeVioConfig.SEGMENT_WRITE_KEY, applicationContext
        ) {
            trackApplicationLifecycleEvents = true
            application = instance
            flushAt = 5
        }

        analytics.i(SeldevelPlugin(applicationContext))

        AppLogger.d(this, "Seldevel analytics plugin added.")
    }

    private fun createNotificationChannels() {
        val notificationManager: NotificationManager = this.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        // Channels are created only when the default channel is missing, so existing channels keep
        // their current settings on later launches.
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

        val errorHandler: (Throwable) -> Unit = { e ->
            AppLogger.e(application, "RxJava undeliverable error", e)
        }
        RxPlugins.setErrorHandler(errorHandler)
    }

    private fun launchNotificationsSdkObserver() {
        // This guard stops a second collector from starting while one is still active.
        if (notificationsJob?.isActive != true) {
            // Observe NotificationsSdkVariation changes
            notificationsJob = taskManager.launch(
                "com.daldevio.android.call_type.observe_notifications_sdk_ff",
                LocalDispatchers.IO
            ) {

                // With collectLatest, a newer flag value cancels the block still handling the
                // previous one, so only the latest variation finishes being applied.
                FeatureFlags.Remote.observeNotificationsSdkVariation.collectLatest { notificationsSdkVariation ->

                    AppLogger.d(
                        this@DaldeVioApplication,
                        "New value(variation) for Marketing Notifications SDK : $notificationsSdkVariation"
                    )

                    // Braze is reconfigured before the analytics plugins are switched for the same
                    // value.
                    reconfigureBraze(notificationsSdkVariation)

                    configureAnalyticsPlugins(notificationsSdkVariation)
                }
            }
        }
    }
}
