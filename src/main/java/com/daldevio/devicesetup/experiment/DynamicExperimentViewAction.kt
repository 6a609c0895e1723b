/*
 * A closed set of view actions for dynamic experiments: start or stop observations, or trigger an
 * experiment with diffuser data.
 */
package com.daldevio.devicesetup.experiment

import com.daldevio.datasources.entity.diffuser.HomeDiffuser

sealed interface DynamicExperimentViewAction {
    data object StartObservations: DynamicExperimentViewAction
    data object StopObservations: DynamicExperimentViewAction
    /**
     * Carries the diffuser entity with its name, fragrance code, timings and the experiment kind
     * to run.
     */
    data class Trigger(
        val diffuserName: String,
        val fragranceCode: String,
        val wearingTime: Long,
        val expectedLifeHours: Long,
        val diffuser: HomeDiffuser,
        val experimentType: DynamicExperimentType
    ): DynamicExperimentViewAction
}
