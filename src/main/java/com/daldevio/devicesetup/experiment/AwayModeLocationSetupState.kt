package com.daldevio.devicesetup.experiment

/**
 * State of the dynamic experiment watch: the experiment it runs for.
 */
sealed interface AwayModeLocationSetupState {
    data class Experiment(val experimentType: DynamicExperimentType) : AwayModeLocationSetupState
}
