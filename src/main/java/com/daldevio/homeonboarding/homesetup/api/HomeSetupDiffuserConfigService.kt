/*
 * Runs the diffuser configuration as a foreground service that is driven by intents. A start
 * intent carries a parcelable args object, and its values are copied into fields. A restart intent
 * carries only a config step. Each onStartCommand then hands the stored fields and the step to
 * deviceOnboardingController and subscribes through taskManager, sending results to handleResponse
 * and errors to handleError. A step-only intent sets no fields, so a start intent must reach this
 * service instance first; otherwise reading the lateinit userId and hardwareData throws.
 */
package com.daldevio.homeonboarding.homesetup.api

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.homeonboarding.common.DeviceConfigService
import com.daldevio.homeonboarding.common.api.DeviceHardwareData

class HomeSetupDiffuserConfigService : DeviceConfigService(), Loggable {

    /**
     * These three fields are set only from start args and are read again on every later restart.
     */
    private lateinit var userId: String
    private lateinit var hardwareData: DeviceHardwareData
    private var reconfigure: Boolean = false

    companion object {
        private const val KEY_SERVICE_BUNDLE_ARGS = "com.daldevio.android.key.service_bundle_args"
        private const val KEY_SERVICE_CONFIG_STEP = "com.daldevio.android.key.config_step"

        /**
         * The enum travels as a Serializable extra and is read back by the configStep lookup in
         * onStartCommand.
         */
        fun intentForConfigStep(context: Context, configStep: BleDeviceConfigStepEnum): Intent {
            val intent = Intent(context, HomeSetupDiffuserConfigService::class.java)
            intent.putExtra(KEY_SERVICE_CONFIG_STEP, configStep)
            return intent
        }

        fun intentForBundleArgs(context: Context, args: HomeSetupDiffuserConfigServiceArgs): Intent {
            val intent = Intent(context, HomeSetupDiffuserConfigService::class.java)
            intent.putExtra(KEY_SERVICE_BUNDLE_ARGS, args)
            return intent
        }

        fun intentForService(context: Context): Intent {
            return Intent(context, HomeSetupDiffuserConfigService::class.java)
        }

    }

    override val fileName = "V4SetupDiffuserConfigService"

    override val domain = Domain.V4SETUP

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The same call-type key is passed to setupObservable below, so an intent that arrives
        // while that task runs is skipped.
        if (!taskManager.isRunning("com.daldevio.android.call_type.start_v4_setup_diffuser_configuration")) {
            // API 33 and up use the typed lookup. Older versions use the untyped one with a safe
            // cast, so an extra of another type yields null.
            val bundleArgs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(KEY_SERVICE_BUNDLE_ARGS,
                    HomeSetupDiffuserConfigServiceArgs::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(KEY_SERVICE_BUNDLE_ARGS) as? HomeSetupDiffuserConfigServiceArgs
            }

            // This is null on a restart intent, and the fields keep the values of the earlier
            // start.
            if (bundleArgs != null) {
                userId = bundleArgs.userId
                hardwareData = bundleArgs.hardwareData
                wifiAccessPoint = bundleArgs.accessPoint
                notificationIntent = bundleArgs.notificationIntent
                notificationProgressTexts = bundleArgs.notificationProgressTexts
                reconfigure = bundleArgs.isChangingWifi
            }

            val configStep = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(KEY_SERVICE_CONFIG_STEP, BleDeviceConfigStepEnum::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(KEY_SERVICE_CONFIG_STEP) as? BleDeviceConfigStepEnum
            }
            // Enum comparison follows declaration order. For example, INIT_SHADOW shows the
            // PRECLAIM_DEVICE notification, and a step that none of the three branches matches
            // updates nothing.
            if (configStep != null) {
                // Restart: show the notification of the step before the given one
                when {
                    configStep <= BleDeviceConfigStepEnum.GET_WIFI_STATUS -> updateNotification(BleDeviceConfigStepEnum.INITIAL)
                    configStep == BleDeviceConfigStepEnum.PRECLAIM_DEVICE -> updateNotification(BleDeviceConfigStepEnum.GET_WIFI_STATUS)
                    configStep == BleDeviceConfigStepEnum.INIT_SHADOW -> updateNotification(BleDeviceConfigStepEnum.PRECLAIM_DEVICE)
                }
            } else {
                // No step means a fresh start, so the service enters the foreground with a new
                // notification and a null step is passed on below.
                startForeground(123, createNotification())
            }
            val observable = taskManager.setupObservable(
                deviceOnboardingController.startDiffuserConfiguration(userId, hardwareData, wifiAccessPoint, reconfigure, configStep),
                "com.daldevio.android.call_type.start_v4_setup_diffuser_configuration"
            )
            // InProgress events are ignored. Failures arrive both as Fail values and through the
            // stream's error callback, and both reach handleError.
            val disposable = observable.subscribe(
                { event ->
                    when (event) {
                        is InProgress -> Unit
                        is Value -> {
                            val values = event.responseValues
                            handleResponse(values.configurationInfo)
                        }
                        is Fail -> handleError(event.throwable)
                    }
                },
                this::handleError
            )
            taskManager.registerDisposable(disposable)
        }
        // The system will not recreate the service after killing it, so onStartCommand is not
        // called with a null intent for its non-null parameter.
        return Service.START_NOT_STICKY
    }
}
