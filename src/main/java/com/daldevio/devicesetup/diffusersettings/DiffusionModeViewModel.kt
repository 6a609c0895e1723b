/*
 * Holds the auto-alternate fragrances state for one diffuser in a single StateFlow and toggles its
 * diffusion mode between STANDARD and OSCILLATION_MULTI_BAY. A toggle writes the new mode into the
 * state at once, sends it through ChangeDiffusionModeUseCase, logs an analytics event on success
 * and puts the earlier mode back on failure. Callers should seed the current mode first through
 * updateAutoAlternateFragrancesState or updateDiffuserDiffusionModeState, because an unset mode is
 * treated as multi-bay and toggles to STANDARD.
 */
package com.daldevio.devicesetup.diffusersettings

import android.app.Application
import com.daldevio.base.analytics.AutoAlternateFragrancesToggleTapped
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.usecase.ChangeDiffusionModeUseCase
import com.daldevio.datasources.utility.DiffuserDiffusionMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.DiffuserAnalyticsMapper

@KoinViewModel
class DiffusionModeViewModel(application: Application) : BaseViewModel(application),
    Loggable {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "DiffusionModeViewModel"

    private val updateDiffusionModeUseCase: ChangeDiffusionModeUseCase by inject()
    /**
     * Backing state that every method here reads or merges into; the UI only sees the read-only
     * view below.
     */
    private val _autoAlternateFragrancesDynamicState = MutableStateFlow(
        AutoAlternateFragrances()
    )
    val autoAlternateFragrancesDynamicState = _autoAlternateFragrancesDynamicState.asStateFlow()

    /**
     * Picks the opposite of the current mode, so a null mode gives STANDARD and a first tap on
     * unseeded state sends STANDARD, not multi-bay.
     */
    private fun getNewDiffuserDiffusionMode(): DiffuserDiffusionMode {
        return when (autoAlternateFragrancesDynamicState.value.diffuserCurrentDiffusionMode) {
            null, DiffuserDiffusionMode.OSCILLATION_MULTI_BAY -> DiffuserDiffusionMode.STANDARD
            DiffuserDiffusionMode.STANDARD -> DiffuserDiffusionMode.OSCILLATION_MULTI_BAY
        }
    }

    fun updateDiffuserDiffusionModeState(diffuserDiffusionMode: DiffuserDiffusionMode) {
        _autoAlternateFragrancesDynamicState.update { oldState ->
            oldState.copy(diffuserCurrentDiffusionMode = diffuserDiffusionMode)
        }
    }

    fun changeDiffuserDiffusionMode(
        diffuserId: String,
        screenEvent: DefaultScreenViewedEvent?,
        diffuserModel: DiffuserModel
    ) {
        try {
            taskManager.launch("com.daldevio.android.call_type.set_diffusionmode") {
                // The target mode is computed inside the launched task, so it reflects the state
                // at the moment the task runs, not when the tap happened.
                getNewDiffuserDiffusionMode().let { newDiffuserDiffusionMode ->
                    val previousDiffuserDiffusionMode =
                        autoAlternateFragrancesDynamicState.value.diffuserCurrentDiffusionMode
                    // Optimistic update: the UI shows the new mode before the use case answers.
                    updateDiffuserDiffusionModeState(newDiffuserDiffusionMode)
                    val params = ChangeDiffusionModeUseCase.DiffusionModeParams(
                        diffuserId, newDiffuserDiffusionMode.value
                    )
                    // collectLatest cancels the handling of an older emission when a newer one
                    // arrives, so only the latest result runs to completion.
                    updateDiffusionModeUseCase.run(
                        params
                    ).collectLatest { oscillationResultEvent ->
                        when (oscillationResultEvent) {
                            is Value -> {
                                // Analytics is skipped when no screen event is given, but the
                                // state is still updated below.
                                screenEvent?.let { nonNullScreenEvent ->
                                    val multiBaySelected =
                                        newDiffuserDiffusionMode.value == DiffuserDiffusionMode.OSCILLATION_MULTI_BAY.value
                                    val diffuserAnalyticsType =
                                        DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(
                                            diffuserModel
                                        )
                                    logEvent(
                                        AutoAlternateFragrancesToggleTapped(
                                            nonNullScreenEvent,
                                            isToggled = multiBaySelected,
                                            deviceId = diffuserId,
                                            diffuserType = diffuserAnalyticsType
                                        )
                                    )
                                }
                                // Writes the requested mode again, overwriting any mode set by
                                // another caller between the optimistic write and this success.
                                updateDiffuserDiffusionModeState(newDiffuserDiffusionMode)
                                Timber.i(this@DiffusionModeViewModel, "Diffuser Diffusion Mode Updated - $newDiffuserDiffusionMode")
                            }

                            is Fail -> {
                                // Rolls back to the mode captured before the request, undoing the
                                // optimistic write.
                                _autoAlternateFragrancesDynamicState.update { oldState ->
                                    oldState.copy(diffuserCurrentDiffusionMode = previousDiffuserDiffusionMode)
                                }
                                Timber.i(this@DiffusionModeViewModel, "Diffuser Diffusion Mode Update Failed")
                            }

                            is InProgress -> {
                                //no op
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.i(this, "Diffuser Diffusion Mode Update Failed with an exception - ${e.message}")
        }
    }

    fun logAutoAlternateFragrancesInfoIconTapped(screenEvent: DefaultScreenViewedEvent?) {
        // Nothing is logged when the screen event is null.
        screenEvent?.let {
            logEvent(
                DefaultButtonTappedEvent(
                    source = screenEvent,
                    buttonText = "Auto-alternate fragrances info"
                )
            )
        }
    }

    /**
     * Merges field by field: each non-null incoming field replaces the old one, and a null
     * argument leaves the state unchanged. A field therefore can't be cleared to null here; for
     * example, a null diffuserOscillation keeps the old value.
     */
    fun updateAutoAlternateFragrancesState(autoAlternateFragrances: AutoAlternateFragrances?) {
        _autoAlternateFragrancesDynamicState.update { oldState ->
            oldState.copy(
                diffuserDiffusionModes = autoAlternateFragrances?.diffuserDiffusionModes
                    ?: oldState.diffuserDiffusionModes,
                diffuserCurrentDiffusionMode = autoAlternateFragrances?.diffuserCurrentDiffusionMode
                    ?: oldState.diffuserCurrentDiffusionMode,
                diffuserOscillation = autoAlternateFragrances?.diffuserOscillation
                    ?: oldState.diffuserOscillation,
            )
        }
    }
}
