/*
 * Maps each ServiceCommand to the matching intent factory on HomeSetupDiffuserConfigService, then
 * either starts or stops the service.
 */
package com.daldevio.homeonboarding.homesetup.api

import android.content.Context
import androidx.core.content.ContextCompat

fun Context.sendCommand(
    command: ServiceCommand,
) {
    val intent = when (command) {
        is ServiceCommand.StartCommand -> {
            HomeSetupDiffuserConfigService.intentForBundleArgs(
                this,
                command.args
            )
        }
        is ServiceCommand.RestartCommand -> {
            HomeSetupDiffuserConfigService.intentForConfigStep(
                this,
                command.configStep
            )
        }
        is ServiceCommand.StopCommand -> {
            HomeSetupDiffuserConfigService.intentForService(this)
        }
    }
    // Start and restart both go through startForegroundService, which obliges the service to call
    // startForeground soon on Android 8 and later. Stop needs only the component, so the bare
    // intent is enough.
    if (command !is ServiceCommand.StopCommand) {
        ContextCompat.startForegroundService(this, intent)
    } else {
        stopService(intent)
    }
}
