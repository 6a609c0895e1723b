/*
 * Applies each diffuser update from the observation stream to the shared view model. Progress
 * events are ignored and failures go to the model's error handler. A value that carries a diffuser
 * replaces the stored one, and the diffuser, fragrance and immersive UI state are then rebuilt
 * from it.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.logging.d
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import timber.log.Timber

class FragranceControlViewModelDiffuserObservationHandler(
    private val model: FragranceControlViewModel
) {

    suspend fun handle(event: UseCaseEvent<ObserveDiffuserUseCase.DiffuserResponse>) {
        when (event) {
            is InProgress -> Unit
            is Value -> {
                val newDiffuserEntity = event.responseValues.diffuser
                // A value with a null diffuser changes nothing.
                if (newDiffuserEntity != null) {
                    val oldDiffuserBayFragrance = model.fragranceMapState.value[model.selectedBayType.value]
                    val fragranceLevel = oldDiffuserBayFragrance?.intensity
                    // This is computed before the pending commands are cleared below. On PURA_PLUS
                    // it is also true when the selected bay's intensity differs from the last
                    // requested intensity.
                    val controllerChanged = model.diffuser.activeController.raw != newDiffuserEntity.activeController.raw ||
                            (model.diffuser.diffuserModel == DiffuserModel.PURA_PLUS && fragranceLevel != model.lastSetIntensityCommand)

                    model.lastSetIntensityCommand = null
                    model.lastSetLightSettingsCommand = null
                    model.cleanupOldPendingLightCommands() // Clean up old commands

                    model.processAndLogFragranceData(newDiffuserEntity)
                    // Up to this line model.diffuser still holds the previous entity, and the
                    // comparison above relies on that.
                    model.diffuser = newDiffuserEntity
                    Timber.d(model, "Setting new diffuser entity values")

                    model.setupDiffuserAndFragranceInfo(newDiffuserEntity, controllerChanged)
                    model.updateImmersiveUiState()
                }
            }
            is Fail -> {
                model.handleRequestError(event.throwable)
            }
        }
    }
}
