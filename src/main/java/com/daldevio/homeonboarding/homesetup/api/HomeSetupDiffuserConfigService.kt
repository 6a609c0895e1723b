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
import unnamed.ConfigStep
import unnamed.ConnectingToWifiRequest
import unnamed.DeviceConfigService
import unnamed.DiffuserSetupContext

class HomeSetupDiffuserConfigService : DeviceConfigService(), Loggable {

    private lateinit var userId: String
    private lateinit var hardwareData: DiffuserSetupContext
    private var reconfigure: Boolean = false

    companion object {
        private const val KEY_SERVICE_BUNDLE_ARGS = "com.daldevio.android.key.service_bundle_args"
        private const val KEY_SERVICE_CONFIG_STEP = "com.daldevio.android.key.config_step"

        fun intentForConfigStep(context: Context, configStep: ConfigStep): Intent {
            val intent = Intent(context, HomeSetupDiffuserConfigService::class.java)
            intent.putExtra(KEY_SERVICE_CONFIG_STEP, configStep)
            return intent
        }

        fun intentForBundleArgs(context: Context, args: ConnectingToWifiRequest): Intent {
            val intent = Intent(context, HomeSetupDiffuserConfigService::class.java)
            intent.putExtra(KEY_SERVICE_BUNDLE_ARGS, args)
            return intent
        }

        fun intentForService(context: Context): Intent {
            return Intent(context, HomeSetupDiffuserConfigService::class.java)
        }

    }

    override fun getFileName() = "V4SetupDiffuserConfigService"

    override fun getDomain() = Domain.V4SETUP

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Only the first command takes effect while this setup task runs. Later starts and
        // restarts return without reading their extras.
        if (!taskManager.isRunning("com.daldevio.android.call_type.start_v4_setup_diffuser_configuration")) {
            // API 33 and later use the typed lookup. Older versions cast instead, so an extra of
            // the wrong type gives null rather than throwing.
            val bundleArgs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(KEY_SERVICE_BUNDLE_ARGS,
                    ConnectingToWifiRequest::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(KEY_SERVICE_BUNDLE_ARGS) as? ConnectingToWifiRequest
            }

            // A restart intent has no args, so the fields keep the values from an earlier start on
            // this instance. With no such start, reading the lateinit fields below throws.
            if (bundleArgs != null) {
                userId = bundleArgs.userId
                hardwareData = bundleArgs.hardwareData
                wifiAccessPoint = bundleArgs.wifiAccessPoint
                notificationIntent = bundleArgs.notificationIntent
                notificationProgressTexts = bundleArgs.notificationProgressTexts
                reconfigure = bundleArgs.reconfigure
            }

            val configStep = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(KEY_SERVICE_CONFIG_STEP, ConfigStep::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(KEY_SERVICE_CONFIG_STEP) as? ConfigStep
            }
            if (configStep != null) {
                // Restart: show the notification of the step before the given one
                when {
                    // Relies on ConfigStep ordering. Steps after INIT_SHADOW show no notification
                    // here.
                    configStep <= ConfigStep.GET_WIFI_STATUS -> showStepNotification(ConfigStep.INITIAL)
                    configStep == ConfigStep.PRECLAIM_DEVICE -> showStepNotification(ConfigStep.GET_WIFI_STATUS)
                    configStep == ConfigStep.INIT_SHADOW -> showStepNotification(ConfigStep.PRECLAIM_DEVICE)
                }
            } else {
                // A fresh start has no step and puts the service in the foreground directly.
                startForeground(123, createNotification())
            }
            // The call-type key must match the one checked above, or the running-task guard never
            // sees this task.
            val observable = taskManager.setupObservable(
                diffuserConfigurator.setupDevice(userId, hardwareData, wifiAccessPoint, reconfigure, configStep),
                "com.daldevio.android.call_type.start_v4_setup_diffuser_configuration"
            )
            val disposable = observable.subscribe(
                { event ->
                    when (event) {
                        is InProgress -> Unit
                        is Value -> {
                            // Value events from this setup carry the use case's
                            // ConfigResponseValues.
                            val values = event.responseValues as SetupDiffuserConfigUseCase.ConfigResponseValues
                            onConfigStep(values.configurationInfo)
                        }
                        is Fail -> handleError(event.throwable)
                    }
                },
                this::handleError
            )
            taskManager.registerDisposable(disposable)
        }
        // Not recreated after a process kill. Setup resumes only through an explicit restart with
        // a step.
        return Service.START_NOT_STICKY
    }
}
