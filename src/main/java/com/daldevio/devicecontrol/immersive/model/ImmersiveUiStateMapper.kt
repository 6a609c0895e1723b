/*
 * Builds the next ImmersiveUiState from one HomeDiffuser snapshot by copying currentState and
 * overwriting the device fields. Each kept bay becomes a fresh ImmersiveFragrance built from its
 * fragrance and fill data. Only the per-bay progress is taken from the old bay states, and any
 * field the copy does not set carries over unchanged.
 */
package com.daldevio.devicecontrol.immersive.model

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import unnamed.ImmersiveFragrance
import unnamed.ImmersiveUiState

/**
 * Maps the latest device data onto the immersive screen state. Requests still in progress (the
 * bays' progress indicators) and the light picker's visibility are kept from [currentState]. The
 * light shown is the active controller's (a schedule's own light), else the default settings'.
 */
object ImmersiveUiStateMapper {

    fun map(
        diffuser: HomeDiffuser,
        currentState: ImmersiveUiState,
        selectedBayForDefaults: DiffuserBayType
    ): ImmersiveUiState {
        // A PURA_MINI drops its SECOND_BAY entry, so it maps to one bay even when the data carries
        // two.
        val bays = diffuser.bays
            .filter { !(diffuser.diffuserModel == DiffuserModel.PURA_MINI && it.key == DiffuserBayType.SECOND_BAY) }
        // Keys come only from the filtered bays, so a bay the old state held but the diffuser no
        // longer reports is gone from the result.
        val bayStates = bays.mapValues { (bayType, bay) ->
            val fragrance = bay.fragrance
            // A bay with no earlier state falls back to a default ImmersiveFragrance, and only its
            // progress is read.
            val previous = currentState.bayStates[bayType] ?: ImmersiveFragrance()
            // With no fragrance, the text fields are empty and isFragranceSet and isUnknown are
            // false. allNotes skips null and blank groups: top "Citrus", middle "" and base "Musk"
            // give "Citrus, Musk".
            ImmersiveFragrance(
                isDiffuserBayDataLoaded = true,
                name = fragrance?.name.orEmpty(),
                fragranceId = fragrance?.id.orEmpty(),
                description = fragrance?.description.orEmpty(),
                isFragranceSet = fragrance?.hasId() == true,
                isFragranceLow = bay.isFragranceLow,
                isFragranceOut = bay.isFragranceOut,
                fillLevel = bay.fragranceRemaining?.percentage,
                topNotes = fragrance?.topNotes.orEmpty(),
                middleNotes = fragrance?.middleNotes.orEmpty(),
                baseNotes = fragrance?.bottomNotes.orEmpty(),
                allNotes = listOfNotNull(fragrance?.topNotes, fragrance?.middleNotes, fragrance?.bottomNotes)
                    .filter { it.isNotBlank() }
                    .joinToString(", "),
                intensity = ImmersiveFragranceIntensity.fromBaseIntensity(diffuser.getBayIntensity(bayType)),
                bayType = bayType,
                progress = previous.progress,
                isUnknown = fragrance?.isUnknown() == true,
                validationError = bay.dataStatus,
                imageUrl = fragrance?.backgroundImageUrl.orEmpty()
            )
        }
        return currentState.copy(
            diffuserModel = diffuser.diffuserModel,
            diffuserId = diffuser.diffuserId,
            selectedBayType = selectedBayForDefaults,
            bayStates = bayStates,
            name = diffuser.diffuserName.name,
            isOnline = diffuser.isOnline,
            activeController = diffuser.activeController,
            lightSettings = diffuser.getActiveLightSettings() ?: diffuser.defaultSettings.lightSettings
        )
    }
}
