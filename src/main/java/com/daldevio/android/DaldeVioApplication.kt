/*
 * Sets up process-wide services at startup. onCreate builds the analytics client, creates
 * notification channels on Android 8.0 and later, and hands the Koin modules over in initKoin. It
 * then runs the monitoring, tracing, logging and RxJava error-handler setup, and calls
 * AppInitializer last. The companion object gives the rest of the program the running instance,
 * the application, the device's ANDROID_ID and the analytics client. The instance is stored at
 * construction, so companion reads work from attachBaseContext onward, while analytics can be read
 * only after onCreate has assigned it.
 */
package com.daldevio.android

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import co.acoustic.mobile.push.sdk.api.MceSdk
import com.daldevio.base.R
import com.daldevio.base.di.BaseKoinModule
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.Loggable
import com.daldevio.base.utility.DaldeVioConfig
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.e
import com.daldevio.bleapi.base.di.BleApiKoinModule
import com.segment.analytics.kotlin.core.Analytics
import io.opentracing.util.GlobalTracer
import unnamed.AccountKoinModule
import unnamed.AccountKoinModuleGen
import unnamed.AnalyticsKoinModule
import unnamed.AnalyticsKoinModuleGen
import unnamed.ApiKoinModule
import unnamed.AppInitializer
import unnamed.AppKoinModule
import unnamed.AppKoinModuleGen
import unnamed.AppLoggerTree
import unnamed.AppRatingKoinModule
import unnamed.AppRatingKoinModuleGen
import unnamed.AuthKoinModule
import unnamed.AuthKoinModuleGen
import unnamed.BaseKoinModuleGen
import unnamed.BleApiKoinModuleGen
import unnamed.BleKoinModule
import unnamed.BleKoinModuleGen
import unnamed.ConsoleAppLogger
import unnamed.DashboardKoinModule
import unnamed.DashboardKoinModuleGen
import unnamed.DataKoinModule
import unnamed.DataKoinModuleGen
import unnamed.DeviceKoinModule
import unnamed.DeviceKoinModuleGen
import unnamed.FirmwareKoinModule
import unnamed.FirmwareKoinModuleGen
import unnamed.FragranceKoinModule
import unnamed.FragranceKoinModuleGen
import unnamed.HomeKoinModule
import unnamed.HomeKoinModuleGen
import unnamed.NotificationKoinModule
import unnamed.NotificationKoinModuleGen
import unnamed.OnboardingKoinModule
import unnamed.OnboardingKoinModuleGen
import unnamed.RemoteAppLogger
import unnamed.RoomKoinModule
import unnamed.RoomKoinModuleGen
import unnamed.ScheduleKoinModule
import unnamed.ScheduleKoinModuleGen
import unnamed.SettingsKoinModule
import unnamed.SettingsKoinModuleGen
import unnamed.ShopKoinModule
import unnamed.ShopKoinModuleGen
import unnamed.UserKoinModule
import unnamed.UserKoinModuleGen
import unnamed.bt
import unnamed.d64
import unnamed.gc7
import unnamed.hn2
import unnamed.jt9
import unnamed.kc6
import unnamed.kg1
import unnamed.krb
import unnamed.lnb
import unnamed.mf2
import unnamed.mn6
import unnamed.nj
import unnamed.nn6
import unnamed.orb
import unnamed.rw6
import unnamed.uv1
import unnamed.w46
import unnamed.xsb
import unnamed.yc
import unnamed.zg

class DaldeVioApplication : Application(), Loggable {

    /**
     * domain and fileName satisfy Loggable, and installRxErrorHandler passes this application as
     * its Loggable; fileName is a fixed string and does not follow a rename of the class.
     */
    override val domain: Domain = Domain.MOBILE
    override val fileName = "DaldeVioApplication"

    init {
        // Runs during construction, before attachBaseContext and onCreate, so the companion's
        // instance, application and androidId are usable from the earliest lifecycle callback.
        instance = this
    }

    private fun createNotificationChannels() {
        // application here resolves to the companion property, which returns this same instance.
        val mNotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE)
        as NotificationManager
        // Create channel to show notifications.
        val defaultChannelId = "pura_default_channel"
        // Only the default channel's presence is checked: if it already exists, neither channel is
        // created again and the channel id preference is not set again. An app cannot change a
        // channel's importance once the channel is created, so edits to the values below reach
        // only installs where the channels do not exist yet.
        if (mNotificationManager.getNotificationChannel(defaultChannelId) == null) {
            val noCodeNotificationChannel = NotificationChannel(defaultChannelId,
                resources.getString(R.string.application_name),
                NotificationManager.IMPORTANCE_LOW)
            noCodeNotificationChannel.lightColor = Color.GREEN
            noCodeNotificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE


            // The public channel differs from the default one only in its id, its high importance
            // and its public lock-screen visibility; both use the application name as their label.
            val publicChannel = NotificationChannel("pura_public_channel",
                resources.getString(R.string.application_name),
                NotificationManager.IMPORTANCE_HIGH)
            publicChannel.lightColor = Color.GREEN
            publicChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            mNotificationManager.apply {
                // The push SDK is pointed at the default channel id before the channels are
                // created. Inside apply, createNotificationChannels with a list resolves to the
                // NotificationManager method, not to this class's private function that takes no
                // arguments.
                MceSdk.getNotificationsClient().notificationsPreference.setNotificationChannelId(
                    application, defaultChannelId)
                createNotificationChannels(listOf(noCodeNotificationChannel, publicChannel))
            }
        }
        // Runs on every call, whether or not the channels were just created.
        MceSdk.getNotificationsClient().notificationsPreference.setIcon(
            applicationContext,
            R.mipmap.ic_pura_launcher
        )
    }

    private fun initDatadog() {
        lnb.i("Initializing Datadog")
        // The configuration is built from the token in DaldeVioConfig and the fixed string "prod";
        // consent is passed as GRANTED with no condition.
        val configuration = uv1.a(DaldeVioConfig.DATADOG_TOKEN, "prod").a()

        val consent = xsb.GRANTED
        mf2.d(this, configuration, consent)

        mn6.b(nn6.a().a())

        val rumConfig = orb.a().a()
        krb.b(rumConfig)

        // The tracer is built with the name "mobile_app_android" and handed to GlobalTracer after
        // the configuration steps above.
        val tracer = nj.b().e("mobile_app_android").a()
        GlobalTracer.c(tracer)
    }

    private fun enableMonitoring() {
        val crashlytics = d64.c()
        crashlytics.h(true)
    }

    private fun initKoin() {
        // ApiKoinModule receives the number 4 and the V4 base URL, given for both URL arguments,
        // together with UserManager.
        val mobileApiData =
            MobileApiData(
                4, DaldeVioConfig.CONFIG_REST_BASE_URL_V4,
                DaldeVioConfig.CONFIG_REST_BASE_URL_V4)
        hn2.b {
            w46.a(this, this@DaldeVioApplication)
            // The list holds one entry per module, in the order passed to d. Each entry is wrapped
            // by its generated counterpart, except ApiKoinModule, which is built directly from
            // mobileApiData.
            d(
                kg1.p(
                    AppKoinModuleGen.module(AppKoinModule()),
                    ApiKoinModule.module(mobileApiData, UserManager),
                    BaseKoinModuleGen.module(BaseKoinModule()),
                    DataKoinModuleGen.module(DataKoinModule()),
                    DeviceKoinModuleGen.module(DeviceKoinModule()),
                    AccountKoinModuleGen.module(AccountKoinModule()),
                    AuthKoinModuleGen.module(AuthKoinModule()),
                    BleKoinModuleGen.module(BleKoinModule()),
                    BleApiKoinModuleGen.module(BleApiKoinModule()),
                    DashboardKoinModuleGen.module(DashboardKoinModule()),
                    FragranceKoinModuleGen.module(FragranceKoinModule()),
                    ScheduleKoinModuleGen.module(ScheduleKoinModule()),
                    HomeKoinModuleGen.module(HomeKoinModule()),
                    SettingsKoinModuleGen.module(SettingsKoinModule()),
                    NotificationKoinModuleGen.module(NotificationKoinModule()),
                    OnboardingKoinModuleGen.module(OnboardingKoinModule()),
                    ShopKoinModuleGen.module(ShopKoinModule()),
                    UserKoinModuleGen.module(UserKoinModule()),
                    RoomKoinModuleGen.module(RoomKoinModule()),
                    AnalyticsKoinModuleGen.module(AnalyticsKoinModule()),
                    FirmwareKoinModuleGen.module(FirmwareKoinModule()),
                    AppRatingKoinModuleGen.module(AppRatingKoinModule())))
        }
    }

    private fun initLogging() {
        // Runs after initKoin, enableMonitoring and initDatadog. Log calls made earlier in
        // onCreate, such as the one in initDatadog, happen before the tree that combines the
        // console and remote loggers is passed to t.
        lnb.apply {
            u("DALDEVIO")
            val tree = AppLoggerTree(ConsoleAppLogger(), RemoteAppLogger())
            v()
            t(tree)
        }
    }

    private fun initNoop() {
    }

    /**
     * Redirect rxjava undeliverable errors to a log.
     */
    private fun installRxErrorHandler() {
        // The application itself is passed as the Loggable source; the throwable may be null and
        // is forwarded as it is.
        jt9.E { throwable: Throwable? ->
            lnb.e(this@DaldeVioApplication, "RxJava undeliverable error", throwable)
        }
    }

    override fun attachBaseContext(base: Context) {
        // super must run first so the base context is attached before gc7.l receives this; the
        // platform calls this method before onCreate.
        super.attachBaseContext(base)
        gc7.l(this)
    }

    override fun onCreate() {
        super.onCreate()
        val segmentKey = DaldeVioConfig.SEGMENT_WRITE_KEY
        // Assigned first, so later steps, including AppInitializer, can read the companion
        // property; reading it before this point throws UninitializedPropertyAccessException.
        analytics = yc.a(segmentKey, applicationContext) {
            t(true)
            r(instance)
            s(5)
        }
        analytics.i(bt(applicationContext))
        rw6.a.c(instance)
        // NotificationChannel exists only from API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }

        // This is the startup order: dependency modules first, then monitoring, tracing, logging
        // and the RxJava handler, with AppInitializer.initialize after every other step.
        initKoin()
        enableMonitoring()
        initDatadog()
        initLogging()
        initNoop()
        installRxErrorHandler()

        (zg.a(this).e(AppInitializer::class, null, null) as AppInitializer).initialize(this)
    }

    companion object DaldeVioCompanion {
        val application: Application
            get() = applicationProvider.value
        val androidId: String
            get() = androidIdProvider.value

        /**
         * Both providers read instance, which the init block sets, so they are valid for any
         * access after the application object is constructed.
         */
        private val applicationProvider = kc6.a { instance }

        /**
         * ANDROID_ID is read through the application's content resolver, and androidId returns
         * this provider's value.
         */
        val androidIdProvider = kc6.a {
            Settings.Secure.getString(instance.contentResolver, Settings.Secure.ANDROID_ID)
        }
        /**
         * The setter is private, so only the init block assigns it.
         */
        lateinit var instance: DaldeVioApplication
            private set
        /**
         * Assigned once in onCreate, but public and mutable.
         */
        lateinit var analytics: Analytics
    }

}
