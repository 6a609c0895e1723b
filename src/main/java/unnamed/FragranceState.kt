package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable so any state can be saved in a Bundle; the nullable previousState nests one state
 * inside another.
 */
sealed interface FragranceState : Parcelable {

    /**
     * Defaults to false; none of the states declared here override isActive or isTerminal.
     */
    val isActive: Boolean
        get() = false

    val isTerminal: Boolean
        get() = false

    @Parcelize
    data object Remove : FragranceState

    @Parcelize
    data class UnknownFragrance(
        val vialId: String,
        val previousState: FragranceState? = null
    ) : FragranceState

    @Parcelize
    data class OnVialRemovedFromRemoteError(
        val errorCode: Int?
    ) : FragranceState

    @Parcelize
    data object Initial : FragranceState

    // The fragrance was scanned and is inserted
    @Parcelize
    data class Inserted(
        val insertedRawFragranceCode: String,
        val vialUrl : String,
        val isSmart: Boolean,
        val isSaving: Boolean = false,
        val saved: Boolean = false,
        val errorCode: Int? = null,
    ) : FragranceState

    @Parcelize
    data class Insert(
        val isScanningFragrance: Boolean = false,
        val wasFragranceAlreadyInserted: Boolean = false
    ) : FragranceState
}
