/*
 * Lists the commands the launcher turns into service intents: a start with full args, a restart
 * from a config step, and a stop.
 */
package com.daldevio.homeonboarding.homesetup.api

import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum

sealed interface ServiceCommand {
    data class StartCommand(
        val args: HomeSetupDiffuserConfigServiceArgs
    ) : ServiceCommand {
        /**
         * This replaces the data class default with a short form for logs.
         */
        override fun toString(): String = "Start(args=$args)"
    }

    data class RestartCommand(
        val configStep: BleDeviceConfigStepEnum
    ) : ServiceCommand {
        override fun toString(): String = "Restart(configStep=$configStep)"
    }

    data object StopCommand : ServiceCommand {
        override fun toString(): String = "Stop"
    }
}
