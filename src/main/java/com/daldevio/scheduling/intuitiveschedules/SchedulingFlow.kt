/*
 * A sealed set of the two entry modes for the schedules screens; both carry the device id, and
 * each subtype adds its own flag.
 */
package com.daldevio.scheduling.intuitiveschedules

sealed class SchedulingFlow(open val deviceId: String) {

    data class DiffuserSetup(
        override val deviceId: String,
        val isDiffuserReset: Boolean,
    ) : SchedulingFlow(deviceId)

    data class ScheduleSetup(
        override val deviceId: String,
        val skipScheduleOverview: Boolean,
    ) : SchedulingFlow(deviceId)
}
