/*
 * Watches a stream of home diffuser data and logs a Braze trigger event when a fragrance insertion
 * is detected on a diffuser during a dynamic experiment. Callers drive it through
 * dispatcherViewAction: StartObservations launches a task that collects the main-data flow, and
 * StopObservations disposes tasks and clears state. Each emission is compared with
 * originDiffusers, a snapshot list shared by the collector and
 * checkIfDiffuserHasExperimentFragrance. That method asks DetectFragranceInsertedUseCase whether a
 * diffuser changed and, if so, feeds a Trigger action back into dispatcherViewAction. trigger then
 * sends the event only when a remote feature flag allows it.
 */
package com.daldevio.devicesetup.experiment

import android.app.Application
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.usecase.DetectFragranceInsertedUseCase
import com.daldevio.devicesetup.usecase.ObserveDiffuserMainDataUseCase
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import org.koin.core.error.ClosedScopeException
import unnamed.BrazeEvents

/**
 * diffuserId comes in as a Koin injected parameter; when it is null, every diffuser passing the
 * bay filter is compared instead of a single one.
 */
@KoinViewModel
class DynamicExperimentViewModel(
    application: Application,
    @InjectedParam val diffuserId: String?
) : BaseViewModel(application), Loggable {

    private val detectFragranceInsertedUseCase: DetectFragranceInsertedUseCase by inject()

    /**
     * Resolved lazily from the user session scope, which is created if absent, so the first access
     * happens inside the try block of startObservations.
     */
    private val observeDiffuserMainDataUseCase: ObserveDiffuserMainDataUseCase by UserSessionScope.getOrCreateScope()
        .inject()

    /**
     * Starts in the RoomProfilesExperiment experiment state; in this class only resetState writes
     * it.
     */
    private val _dynamicExperimentUIState: MutableStateFlow<AwayModeLocationSetupState> =
        MutableStateFlow(AwayModeLocationSetupState.Experiment(DynamicExperimentType.RoomProfilesExperiment))
    val dynamicExperimentUIState: StateFlow<AwayModeLocationSetupState> = _dynamicExperimentUIState.asStateFlow()

    // Original diffusers list to track changes for fragrance insertion detection
    private val originDiffusers: MutableList<HomeDiffuser> = mutableListOf()

    /**
     * Check diffuser has any fragrance insert event also out with experiment running scope
     *
     * After checking diffusers, if any trigger occurs, it will trigger the Braze event
     *
     *  @param originDiffuser origin diffuser for check
     *  @param newDiffuser target diffuser for check
     *  @param fragranceCode which Fragrance need to check
     */
    private fun checkIfDiffuserHasExperimentFragrance(
        originDiffuser: HomeDiffuser,
        newDiffuser: HomeDiffuser,
        fragranceCode: String
    ) {
        // The result carries isChanged plus the wearing time and expected life hours that go into
        // the Trigger action.
        val triggerInfo =
            detectFragranceInsertedUseCase.run(
                DetectFragranceInsertedUseCase.FragranceChangeInput(
                    fragranceCode,
                    currentDiffuserData = originDiffuser,
                    newHomeDiffuserEntity = newDiffuser
                )
            )

        if(triggerInfo.isChanged) {
            // Routed through the public dispatcher rather than calling trigger directly, so both
            // paths share one entry point.
            dispatcherViewAction(
                DynamicExperimentViewAction.Trigger(
                    newDiffuser.diffuserName.name.value,
                    fragranceCode,
                    triggerInfo.wearingTime,
                    triggerInfo.expectedLifeHours,
                    newDiffuser,
                    DynamicExperimentType.RoomProfilesExperiment
                )
            )
        }

        // Update the temp reference after each change
        originDiffusers.indexOf(originDiffuser).takeIf {
            // indexOf returns -1 when no equal element exists; the snapshot is then left
            // untouched.
            it != -1
        }?.apply {
            // Keeps the snapshot current, so the same insertion is not reported again on the next
            // emission.
            originDiffusers[this] = newDiffuser
        }
    }

    /**
     * Restore the state of UI to its initial
     */
    private fun resetState(experimentType: DynamicExperimentType) {
        // Replaces the current value outright with a fresh Experiment state, ignoring what was
        // there.
        _dynamicExperimentUIState.update {
            AwayModeLocationSetupState.Experiment(experimentType)
        }
    }

    /**
     * Start observations of diffusers
     */
    private fun startObservations() {
        // Runs the collection as a task under the call-type key from the companion object;
        // stopObservations ends it through disposeAllGracefully.
        taskManager.executeSafely(OBSERVE_MAIN_DATA_CALL_TYPE) {
            try {
                // collectLatest cancels processing of an emission if a newer one arrives before it
                // finishes.
                observeDiffuserMainDataUseCase.run(ObserveDiffuserMainDataUseCase.DiffuserMainDataRequestValues())
                    .collectLatest { result ->
                        result.onValue { mainData ->
                            val newDiffusers = mainData.homeDiffusers

                            // The same value is passed as fragranceCode to the use case and used
                            // as the bay filter below.
                            val expCode = String.EMPTY
                            // The first emission only seeds the snapshot; nothing is compared yet.
                            if(originDiffusers.isEmpty()) {
                                originDiffusers.addAll(newDiffusers)
                            } else if (originDiffusers.size != newDiffusers.size) {
                                // When the diffuser count changes, the snapshot is replaced
                                // wholesale and no comparison runs for that emission. For example,
                                // snapshot [A, B] with emission [A', B', C] just becomes [A', B',
                                // C].
                                originDiffusers.apply {
                                    clear()
                                    addAll(newDiffusers)
                                }
                            } else if(diffuserId != null) {
                                // Only the diffuser matching diffuserId is compared; if it is
                                // missing from either list, nothing happens.
                                val newDiffuser = newDiffusers.firstOrNull { it.diffuserId == diffuserId }
                                val oldDiffuser = originDiffusers.firstOrNull { it.diffuserId == diffuserId }

                                if(newDiffuser != null && oldDiffuser != null) {
                                    checkIfDiffuserHasExperimentFragrance(
                                        oldDiffuser,
                                        newDiffuser,
                                        expCode
                                    )
                                }
                            } else if (originDiffusers.size == newDiffusers.size) {
                                newDiffusers.filter { diffuser ->
                                    diffuser.bays.let {
                                        // With an empty expCode every bay matches, so this keeps
                                        // diffusers that have at least one bay. Otherwise a bay
                                        // matches when the first three characters of its fragrance
                                        // code equal expCode, and a null code never matches.
                                        it.isNotEmpty() && it.values.any { bay ->
                                            expCode.isEmpty() || (bay.fragranceCode?.take(3) == expCode)
                                        }
                                    }
                                }.forEach { newDiffuser ->
                                    val oldDiffuser = originDiffusers.firstOrNull {
                                        it.diffuserId == newDiffuser.diffuserId
                                    }

                                    // Diffusers whose id is not yet in the snapshot are skipped.
                                    if(oldDiffuser != null) {
                                        checkIfDiffuserHasExperimentFragrance(
                                            oldDiffuser,
                                            newDiffuser,
                                            expCode
                                        )
                                    }
                                }
                            }
                        }
                    }
            } catch (_:ClosedScopeException){ }
        }
    }

    /**
     * If the view action has been stopped, it will clean all pending tasks and allocated memories
     */
    private fun stopObservations() {
        // Clearing first means a later StartObservations re-seeds the snapshot instead of
        // comparing against stale entries.
        originDiffusers.clear()
        taskManager.disposeAllGracefully()
    }

    private fun trigger(
        diffuserName: String,
        fragranceCode: String,
        wearingTime: Long,
        expectedLifeHours: Long,
        diffuser: HomeDiffuser,
        experimentType: DynamicExperimentType
    ) {
        when(experimentType) {
            DynamicExperimentType.RoomProfilesExperiment -> {
                // The event properties are built from the diffuser alone.
                if (FeatureFlags.Remote.isDynamicExperimentTriggerEnabled()) {
                    logBrazeEvent(
                        eventName = BrazeEvents.triggerEventName(),
                        properties = BrazeEvents.triggerEventProperties(
                            diffuser
                        )
                    )
                }
            }
        }
    }

    fun dispatcherViewAction(action: DynamicExperimentViewAction) {
        when (action) {
            is DynamicExperimentViewAction.Trigger -> trigger(
                action.diffuserName,
                action.fragranceCode,
                action.wearingTime,
                action.expectedLifeHours,
                action.diffuser,
                action.experimentType
            )
            DynamicExperimentViewAction.StartObservations -> startObservations()
            DynamicExperimentViewAction.StopObservations -> stopObservations()
        }
    }

    companion object {
        /**
         * Key under which the observation task is registered with taskManager.
         */
        private const val OBSERVE_MAIN_DATA_CALL_TYPE =
            "com.daldevio.android.experiment.call_type.observe_main_data"
    }
}
