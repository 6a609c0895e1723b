/*
 * Runs device configuration as a start-only Android service that reports progress through one
 * notification and through RxBus posts. Callers pass each result to handleResponse, which posts
 * the DeviceConfigInfo and redraws the notification for its finished step. Callers pass each
 * failure to handleError, which logs it by step, posts the throwable and shows an error
 * notification. Every notification is built from createNotificationBuilder and posted under
 * ONGOING_NOTIFICATION_ID, so each one replaces the last. notificationIntent and
 * notificationProgressTexts must be set before any notification is built, and taskManager exists
 * only from onCreate to onDestroy.
 */
package com.daldevio.homeonboarding.common

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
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
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import com.daldevio.homeonboarding.R
import org.koin.android.ext.android.getKoin
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import timber.log.Timber
import unnamed.DeviceConfigInfo
import unnamed.NotificationProgressTexts

abstract class DeviceConfigService : Service(), Loggable {

    override val domain: Domain = Domain.HOMEONBOARDING
    override val fileName: String = "DeviceConfigService"

    /**
     * Created fresh in onCreate and disposed in onDestroy, so tasks can only be added between
     * those two callbacks.
     */
    lateinit var taskManager: TaskManager
    /**
     * first, second and third give the content text for the INITIAL, GET_WIFI_STATUS and
     * PRECLAIM_DEVICE steps; first also fills the starting notification.
     */
    lateinit var notificationProgressTexts: NotificationProgressTexts
    lateinit var wifiAccessPoint: WifiAccessPoint

    /**
     * Target of every notification's tap action; as a lateinit it must be assigned before any
     * notification is built, or building throws.
     */
    lateinit var notificationIntent: Intent

    /**
     * Resolved from Koin on first access; the synchronized lazy runs that lookup only once, even
     * if several threads reach it together.
     */
    val deviceOnboardingController: DeviceOnboardingController by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(DeviceOnboardingController::class, null, null)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        taskManager = TaskManager()
    }

    override fun onDestroy() {
        // From API 24, detaching keeps the last progress, complete or error notification on screen
        // after the service ends; the older call with true removes it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_DETACH)
        } else {
            stopForeground(true)
        }
        taskManager.disposeAll()
        super.onDestroy()
    }

    /**
     * Shared base for every notification, so all of them look the same and open
     * notificationIntent; request code 0 without an update flag means a matching existing
     * PendingIntent is reused as is.
     */
    fun createNotificationBuilder() = NotificationCompat.Builder(this, "pura_default_channel")
        .setSmallIcon(R.drawable.ic_logo)
        .setColor(ContextCompat.getColor(applicationContext, R.color.global_accent))
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setContentIntent(
            PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )

    /**
     * Starting notification with the first progress text and an indeterminate bar, so the value 1
     * of 3 is not drawn as a fill.
     */
    fun createNotification(): Notification = createNotificationBuilder()
        .setContentTitle(getString(R.string.notification_ble_diffuser_config_running))
        .setContentText(notificationProgressTexts.first)
        .setProgress(NOTIFICATION_MAX_PROGRESS, 1, true)
        .build()

    fun handleError(throwable: Throwable) {
        Timber.w(this, "Device configuration error", throwable)
        // Any throwable other than a BleDeviceConfigException is reported as failing at INITIAL.
        var step: BleDeviceConfigStepEnum = BleDeviceConfigStepEnum.INITIAL
        var skipErrorLog = false
        if (throwable is BleDeviceConfigException) {
            step = throwable.configurationStep
            val originalException = throwable.exception
            // A failed connection while reading Wi-Fi status stays at the warning above and skips
            // the error log; the post and the error notification below still happen.
            if (step == BleDeviceConfigStepEnum.GET_WIFI_STATUS && originalException is ConnectionNotSuccessfulException) {
                skipErrorLog = true
            }
        }
        if (!skipErrorLog) {
            Timber.e(this, "Step ${step.name}", throwable)
        }
        postBleConfigurationError(throwable)
        showErrorNotification()
    }

    fun handleResponse(configInfo: DeviceConfigInfo) {
        postBleConfigStep(configInfo)
        updateNotification(configInfo.finishedConfigStep)
    }

    /**
     * Posts the info twice, under the default tag and under the step tag, so subscribers to either
     * one receive it.
     */
    @Subscribe(tags = [Tag("com.daldevio.android.bus_action.ble_device_configuration_step")])
    fun postBleConfigStep(configInfo: DeviceConfigInfo) {
        RxBus.get().post(configInfo)
        RxBus.get().post("com.daldevio.android.bus_action.ble_device_configuration_step", configInfo)
    }

    /**
     * Same double post as postBleConfigStep, using the error tag instead.
     */
    @Subscribe(tags = [Tag("com.daldevio.android.bus_action.ble_device_configuration_error")])
    fun postBleConfigurationError(throwable: Throwable) {
        RxBus.get().post(throwable)
        RxBus.get().post("com.daldevio.android.bus_action.ble_device_configuration_error", throwable)
    }

    fun showErrorNotification() {
        val builder = createNotificationBuilder()
            .setContentTitle(getString(R.string.notification_ble_diffuser_config_error))
        // Before API 33 posting needs no runtime permission; from 33 the notification is posted
        // only when permitted and is otherwise dropped silently.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            NotificationManagerCompat.from(this).notify(ONGOING_NOTIFICATION_ID, builder.build())
        } else if (KnownPermissions.isNotificationsPermitted(this)) {
            NotificationManagerCompat.from(this).notify(ONGOING_NOTIFICATION_ID, builder.build())
        }
    }

    fun updateNotification(step: BleDeviceConfigStepEnum) {
        val builder = createNotificationBuilder()
            .setContentTitle(getString(R.string.notification_ble_diffuser_config_running))
        val progressTexts = notificationProgressTexts
        val initialText = progressTexts.first
        val wifiStatusText = progressTexts.second
        val preclaimText = progressTexts.third
        // Each step maps to its text and a position of 1 to 3 out of NOTIFICATION_MAX_PROGRESS,
        // always indeterminate. INIT_SHADOW only swaps the title to complete. Any other step keeps
        // the running title, with no text and no bar.
        when (step) {
            BleDeviceConfigStepEnum.INITIAL -> {
                builder
                    .setContentText(initialText)
                    .setProgress(NOTIFICATION_MAX_PROGRESS, 1, true)
            }
            BleDeviceConfigStepEnum.GET_WIFI_STATUS -> {
                builder
                    .setContentText(wifiStatusText)
                    .setProgress(NOTIFICATION_MAX_PROGRESS, 2, true)
            }
            BleDeviceConfigStepEnum.PRECLAIM_DEVICE -> {
                builder
                    .setContentText(preclaimText)
                    .setProgress(NOTIFICATION_MAX_PROGRESS, 3, true)
            }
            BleDeviceConfigStepEnum.INIT_SHADOW -> {
                builder.setContentTitle((getString(R.string.notification_ble_diffuser_config_complete)))
            }
            else -> {}
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            NotificationManagerCompat.from(this).notify(ONGOING_NOTIFICATION_ID, builder.build())
        } else if (KnownPermissions.isNotificationsPermitted(this)) {
            NotificationManagerCompat.from(this).notify(ONGOING_NOTIFICATION_ID, builder.build())
        }
    }

    companion object {
        /**
         * Used by every notify call here, so each new notification replaces the one before it.
         */
        const val ONGOING_NOTIFICATION_ID = 123
        private const val NOTIFICATION_MAX_PROGRESS = 3
    }
}
