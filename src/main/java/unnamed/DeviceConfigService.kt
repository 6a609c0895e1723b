/*
 * Abstract Android service that reports the progress of a device configuration to the app and to
 * the user. Each finished step goes through onConfigStep, which posts the DeviceConfigInfo on
 * MessageBus and replaces the single notification under ONGOING_NOTIFICATION_ID. Errors go through
 * handleError, which logs the error, posts the throwable the same way and shows an error
 * notification under the same id. notificationIntent and notificationProgressTexts are lateinit
 * and must be set before any notification is built, or the call throws. taskManager is created in
 * onCreate and disposed in onDestroy, and onBind returns null, so the service can only be started,
 * not bound.
 */
package unnamed

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.TaskManager
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import org.koin.android.ext.android.inject
import timber.log.Timber

abstract class DeviceConfigService : Service(), Loggable {
    companion object {
        /**
         * All of this class's notifications use this one id, so each new one replaces the previous
         * one instead of stacking.
         */
        const val ONGOING_NOTIFICATION_ID = 123
        /**
         * Matches the three progress texts; steps map to progress values 1, 2 and 3.
         */
        private const val NOTIFICATION_MAX_PROGRESS = 3
    }

    override val domain: Domain = Domain.HOMEONBOARDING
    val tag: String = "DeviceConfigService"
    /**
     * Koin's inject is lazy, so the manager is resolved on the first getDeviceConfigManager call,
     * not at construction.
     */
    private val deviceConfigManagerLazy: Lazy<DeviceConfigManager> = inject<DeviceConfigManager>()

    lateinit var taskManager: TaskManager
    lateinit var wifiAccessPoint: WifiAccessPoint
    lateinit var notificationIntent: Intent
    /**
     * first, second and third are shown for INITIAL, GET_WIFI_STATUS and PRECLAIM_DEVICE in turn.
     */
    lateinit var notificationProgressTexts: Triple<String, String, String>

    /**
     * Builds the starting state: the first text and progress 1 of 3. Because indeterminate is
     * true, the bar animates instead of showing a fraction.
     */
    fun createNotification(): Notification =
        createNotificationBuilder()
            .setContentTitle(getString(STRINGS.notification_ble_diffuser_config_running))
            .setContentText(notificationProgressTexts.first)
            .setProgress(NOTIFICATION_MAX_PROGRESS, 1, true)
            .build()

    fun getDeviceConfigManager(): DeviceConfigManager = deviceConfigManagerLazy.value

    /**
     * Any throwable that is not a BleDeviceConfigException is reported as step INITIAL. For
     * example, a BleDeviceConfigException at GET_WIFI_STATUS that wraps
     * ConnectionNotSuccessfulException only gets the warning log, but it is still posted and
     * shown.
     */
    fun handleError(throwable: Throwable) {
        Timber.w(this, "Device configuration error", throwable)
        var step = ConfigStep.INITIAL
        var isConnectionFailed = false
        if (throwable is BleDeviceConfigException) {
            step = throwable.configurationStep
            isConnectionFailed = step == ConfigStep.GET_WIFI_STATUS &&
                throwable.exception is ConnectionNotSuccessfulException
        }
        // A failed connection while checking the Wi-Fi status is not logged as an error
        if (!isConnectionFailed) {
            Timber.e(this, "Step ${step.name}", throwable)
        }
        postConfigError(throwable)
        showErrorNotification()
    }

    fun onConfigStep(configInfo: DeviceConfigInfo) {
        postConfigStep(configInfo)
        showStepNotification(configInfo.finishedConfigStep)
    }

    /**
     * Posts twice, once by payload type and once under an action string, so subscribers of either
     * kind receive it.
     */
    fun postConfigStep(configInfo: DeviceConfigInfo) {
        MessageBus.get().post(configInfo)
        MessageBus.get().post("com.daldevio.android.bus_action.ble_device_configuration_step", configInfo)
    }

    fun postConfigError(throwable: Throwable) {
        MessageBus.get().post(throwable)
        MessageBus.get().post("com.daldevio.android.bus_action.ble_device_configuration_error", throwable)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        taskManager = TaskManager()
    }

    override fun onDestroy() {
        // From API 24, DETACH keeps the last notification (error or complete) visible after the
        // service stops. Older versions call stopForeground(true), which removes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_DETACH)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        // Disposes the tasks before super.onDestroy so that none of them outlive the service.
        taskManager.disposeAll()
        super.onDestroy()
    }

    /**
     * Shared base for every notification here: low priority, visible on the lock screen, and
     * tapping it opens notificationIntent through an immutable PendingIntent with request code 0.
     */
    fun createNotificationBuilder() = NotificationCompat.Builder(this, "pura_default_channel")
        .setSmallIcon(DRAWABLES.ic_logo)
        .setColor(ContextCompat.getColor(applicationContext, COLORS.global_accent))
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setContentIntent(
            PendingIntent.getActivity(
                /* context = */ this,
                /* requestCode = */ 0,
                /* intent = */ notificationIntent,
                /* flags = */ PendingIntent.FLAG_IMMUTABLE
            )
        )

    fun showErrorNotification() {
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        val builder = createNotificationBuilder()
            .setContentTitle(getString(STRINGS.notification_ble_diffuser_config_error))
        // Below API 33 the notification is posted without a check. From 33, where notifications
        // need a runtime permission, it is skipped silently when the permission is not granted.
        if (Build.VERSION.SDK_INT < 33) {
            notificationManagerCompat.notify(ONGOING_NOTIFICATION_ID, builder.build())
        } else {
            if (KnownPermissions.isNotificationsPermitted(this)) {
                notificationManagerCompat.notify(ONGOING_NOTIFICATION_ID, builder.build())
            }
        }
    }

    fun showStepNotification(step: ConfigStep) {
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        val notificationBuilder = createNotificationBuilder()
            .setContentTitle(getString(STRINGS.notification_ble_diffuser_config_running))
        val texts = notificationProgressTexts
        val text1 = texts.first
        val text2 = texts.second
        val text3 = texts.third
        // Steps not listed here get only the running title, with no text or progress.
        when (step) {
            ConfigStep.INITIAL -> {
                notificationBuilder.setContentText(text1)
                notificationBuilder.setProgress(NOTIFICATION_MAX_PROGRESS, 1, true)
            }

            ConfigStep.GET_WIFI_STATUS -> {
                notificationBuilder.setContentText(text2)
                notificationBuilder.setProgress(NOTIFICATION_MAX_PROGRESS, 2, true)
            }

            ConfigStep.PRECLAIM_DEVICE -> {
                notificationBuilder.setContentText(text3)
                notificationBuilder.setProgress(NOTIFICATION_MAX_PROGRESS, 3, true)
            }

            // Only the title changes to complete. No progress is set, so the bar is dropped.
            ConfigStep.INIT_SHADOW -> {
                notificationBuilder.setContentTitle(getString(STRINGS.notification_ble_diffuser_config_complete))
            }

            else -> {}
        }
        if (Build.VERSION.SDK_INT < 33) {
            notificationManagerCompat.notify(ONGOING_NOTIFICATION_ID, notificationBuilder.build())
        } else {
            if (KnownPermissions.isNotificationsPermitted(this)) {
                notificationManagerCompat.notify(ONGOING_NOTIFICATION_ID, notificationBuilder.build())
            }
        }
    }
}
