package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

/**
 * State of the fragrance set-up screen: the fragrance of each bay (in bay order) and the diffuser's name.
 */
data class FragranceSetupUiState(
    val bays: Map<DiffuserBayType, BayFragranceState> = emptyMap(),
    val diffuserName: EmojiString? = null,
) {
    // A bay is set once its fragrance has an id; it is detected when that fragrance came from a smart vial the
    // diffuser recognised by itself.
    val hasFirstBayFragrance: Boolean get() = bays[DiffuserBayType.FIRST_BAY]?.fragrance?.hasId() == true
    val hasSecondBayFragrance: Boolean get() = bays[DiffuserBayType.SECOND_BAY]?.fragrance?.hasId() == true
    val isFirstBayFragranceDetected: Boolean get() = hasFirstBayFragrance && bays[DiffuserBayType.FIRST_BAY]!!.isDetected
    val isSecondBayFragranceDetected: Boolean get() = hasSecondBayFragrance && bays[DiffuserBayType.SECOND_BAY]!!.isDetected
    val isWaitingForFragrances: Boolean get() = !hasFirstBayFragrance && !hasSecondBayFragrance
    val isFragranceSetupComplete: Boolean get() = hasFirstBayFragrance && hasSecondBayFragrance
    val isReplacementEducationAvailable: Boolean get() = bays.values.any { it.fragrance.expectedLifeHours != null }

    // What the fragrance replacement education shows of a bay; empty for a bay without a fragrance.
    fun bayName(bay: DiffuserBayType): String = bays[bay]?.fragrance?.name.orEmpty()
    fun squareImageUrl(bay: DiffuserBayType): String? = bays[bay]?.fragrance?.squareImageUrl
    fun expectedLifeHours(bay: DiffuserBayType): String = bays[bay]?.fragrance?.expectedLifeHours?.toString().orEmpty()

    private val BayFragranceState.isDetected: Boolean get() = isSmartVial && isVialIdAutoDetected
}
