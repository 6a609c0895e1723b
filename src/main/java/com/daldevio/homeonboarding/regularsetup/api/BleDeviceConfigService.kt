/*
 * Runs a diffuser's device configuration as a started service, unless a task under the
 * start_device_configuration call type is already running. It reads the args that
 * createIntentWithArgs parcelled and stores the notification data, the config entity and the Wi-Fi
 * access point. It then sets the notification, builds DeviceHardwareData and starts the onboarding
 * controller's configuration flow. Values from that flow go to handleResponse and failures go to
 * handleError. The subscription is registered with taskManager.
 */
package com.daldevio.homeonboarding.regularsetup.api

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.homeonboarding.common.DeviceConfigService
import com.daldevio.homeonboarding.common.api.DeviceHardwareData
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigUseCase
import com.daldevio.homeonboarding.regularsetup.deviceconfiguration.BleDeviceConfigEntity
import unnamed.ConfigStep

class BleDeviceConfigService : DeviceConfigService(), Loggable {

    /**
     * Set from the parcelled args in onStartCommand and read there to build the hardware data.
     */
    private lateinit var bleDeviceConfigEntity: BleDeviceConfigEntity
    override val fileName: String = "BleDeviceConfigService"

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // While a task with this call type runs, a repeated start does nothing and only returns
        // START_NOT_STICKY.
        if (!taskManager.isRunning("com.daldevio.android.call_type.start_device_configuration")) {
            // From Android 13 (TIRAMISU) the typed getParcelableExtra overload is used, and older
            // versions use a safe cast. The !! throws if the extra is missing or has another type.
            val serviceBundleArgs =
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(
                    KEY_SERVICE_BUNDLE_ARGS, BleDeviceConfigServiceArgs::class.java
                )
                else intent.getParcelableExtra<Parcelable>(KEY_SERVICE_BUNDLE_ARGS) as? BleDeviceConfigServiceArgs)!!

            notificationIntent = serviceBundleArgs.notificationIntent
            notificationProgressTexts = serviceBundleArgs.notificationProgressTexts
            val wifiAccessPoint = serviceBundleArgs.wifiAccessPoint
            val flag = serviceBundleArgs.isChangingWifi
            val step = serviceBundleArgs.configStepEnum
            val bundleDiffuser = serviceBundleArgs.configEntity
            when {
                // With a step, the entity and access point are overwritten only when supplied. The
                // notification shows the stage before the step, compared by ConfigStep's order, so
                // PRECLAIM_DEVICE shows GET_WIFI_STATUS. Later steps leave the notification
                // unchanged.
                step != null -> {
                    if (bundleDiffuser != null) bleDeviceConfigEntity = bundleDiffuser
                    if (wifiAccessPoint != null) this.wifiAccessPoint = wifiAccessPoint
                    when {
                        step <= ConfigStep.GET_WIFI_STATUS -> updateNotification(ConfigStep.INITIAL)
                        step == ConfigStep.PRECLAIM_DEVICE -> updateNotification(
                            ConfigStep.GET_WIFI_STATUS
                        )
                        step == ConfigStep.INIT_SHADOW -> updateNotification(
                            ConfigStep.PRECLAIM_DEVICE
                        )
                    }
                }
                // Without a step, both the entity and the access point are needed before the
                // service goes into the foreground.
                bundleDiffuser != null && wifiAccessPoint != null -> {
                    bleDeviceConfigEntity = bundleDiffuser
                    this.wifiAccessPoint = wifiAccessPoint
                    startForeground(123, createNotification())
                }
            }

            // The configuration runs through the onboarding controller (the older regular use case needs
            // data-layer calls no repository has); the label holds the diffuser's BLE address.
            val flow = deviceOnboardingController.startDiffuserConfiguration(
                UserManager.getUserIdOrError(),
                bleDeviceConfigEntity.deviceDetails.let {
                    // The MAC address, hardware version and firmware version must be non-null, or
                    // !! throws. The model comes from the model code as a string plus the hardware
                    // version.
                    DeviceHardwareData(it.deviceMacAddress!!, bleDeviceConfigEntity.deviceLabel, it.hwVersion!!, it.fwVersion!!,
                        DiffuserModel.fromModelCodeAndHwVersion(it.model?.toString(), it.hwVersion))
                },
                this.wifiAccessPoint,
                flag,
                step
            )

            // Registering the flow under the same call type name is what the guard at the top
            // checks on later starts.
            taskManager.setupObservable(flow, "com.daldevio.android.call_type.start_device_configuration")
                .subscribe({
                    // InProgress is ignored, and only Value and Fail reach the service's handlers.
                    when (it) {
                        is InProgress -> {
                            //no-op
                        }
                        is Value -> handleResponse(it.responseValues.configurationInfo)
                        is Fail -> handleError(it.throwable)
                    }
                }, {
                    // Errors raised by the stream itself take the same path as Fail values.
                    handleError(it)
                }).also { taskManager.registerDisposable(it) }
        }
        return Service.START_NOT_STICKY
    }

    companion object {
        /**
         * The one key that both createIntentWithArgs writes and onStartCommand reads.
         */
        private const val KEY_SERVICE_BUNDLE_ARGS = "com.daldevio.android.key.service_bundle_args"

        fun createIntentWithArgs(context: Context, args: BleDeviceConfigServiceArgs): Intent {
            val intent = Intent(context, BleDeviceConfigService::class.java)
            intent.putExtra(KEY_SERVICE_BUNDLE_ARGS, args)
            return intent
        }

        /**
         * Unlike createIntentWithArgs, this intent carries no args extra.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, BleDeviceConfigService::class.java)
        }
    }
}
