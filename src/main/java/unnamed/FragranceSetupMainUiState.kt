/*
 * Immutable UI state for a diffuser's two bays, keyed by bay type, plus the diffuser name.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

internal data class FragranceSetupMainUiState(
    val bayData: Map<DiffuserBayType, BayState> = emptyMap(),
    val diffuserName: EmojiString? = null
) {
    fun HasNoBays() = !HasFirstBay && !HasSecondBay
    fun HasBothBays() = HasFirstBay && HasSecondBay

    /**
     * False when the bay has no entry or isChecked is false.
     */
    fun hasFirstBayChecked(): Boolean {
        return bayData[DiffuserBayType.FIRST_BAY]?.isChecked() == true
    }

    fun hasSecondBayChecked(): Boolean {
        return bayData[DiffuserBayType.SECOND_BAY]?.isChecked() == true
    }

    /**
     * A bay counts as present only when its entry exists and its name is neither null nor empty. A
     * mapped bay with an empty name counts as absent.
     */
    val HasFirstBay get() = !getBayText(DiffuserBayType.FIRST_BAY).isNullOrEmpty()
    val HasSecondBay get() = !getBayText(DiffuserBayType.SECOND_BAY).isNullOrEmpty()

    fun getBayText(type: DiffuserBayType) = bayData[type]?.name
}
