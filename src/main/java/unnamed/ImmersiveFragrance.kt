package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.BayDataStatus
import com.daldevio.devicecontrol.immersive.model.ImmersiveFragranceIntensity

/**
 * One bay's fragrance as the immersive control screen shows it. The defaults stand for a bay whose
 * device data has not arrived yet.
 */
data class ImmersiveFragrance(
    val isDiffuserBayDataLoaded: Boolean = false,
    val name: String = "",
    val fragranceId: String = "",
    val description: String = "",
    val isFragranceSet: Boolean = false,
    val isFragranceLow: Boolean = false,
    val isFragranceOut: Boolean = false,
    val remainingRuntime: Long? = null,
    val remainingActivePted: Int? = null,
    val fillLevel: Int? = null,
    val topNotes: String = "",
    val middleNotes: String = "",
    val baseNotes: String = "",
    val allNotes: String = "",
    val intensity: ImmersiveFragranceIntensity = ImmersiveFragranceIntensity.OFF,
    val bayType: DiffuserBayType = DiffuserBayType.NONE,
    val progress: Progress = Progress(),
    /** The vial's code is not one of the known fragrances. */
    val isUnknown: Boolean = false,
    /** The server could not give this bay's fragrance data (invalid or not found). */
    val validationError: BayDataStatus? = null,
    /** The fragrance's picture; empty when the bay has none. */
    val imageUrl: String = "",
    /** Shown in the explore section (no device data marks it yet). */
    val isCustom: Boolean = false,
    /** Name the explore section tracks the fragrance under. */
    val recommendedItemTrackingName: String = ""
) {
    /** An empty or used-up bay takes a new fragrance before anything else. */
    val isSwapRequired: Boolean get() = !isFragranceSet || isFragranceOut

    /** Requests still running for this bay, each shown as a progress indicator on its button. */
    data class Progress(
        val showIntensityProgress: Boolean = false,
        val showStartStopProgress: Boolean = false
    )
}
