/*
 * Models the states of a fragrance vial as a parcelable sealed hierarchy, so that any state can be
 * stored in a Bundle. The flags all default to false, and only Inserted overrides any of them.
 */
package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface FragranceState : Parcelable {

    val isActive: Boolean
        get() = false

    val isTerminal: Boolean
        get() = false

    // A save of an inserted vial is running
    val isProgressState: Boolean
        get() = false

    val isInsertedAndSaved: Boolean
        get() = false

    @Parcelize
    data object Remove : FragranceState

    /**
     * previousState can nest another FragranceState, and the dialog flag defaults to true, so
     * UnknownFragrance(id) alone asks for the dialog.
     */
    @Parcelize
    data class UnknownFragrance(
        val vialId: String,
        val previousState: FragranceState? = null,
        val displayUnknownFragranceDetectedDialog: Boolean = true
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
    ) : FragranceState {
        /**
         * A vial counts as in progress only while isSaving is true, and errorCode affects neither
         * flag.
         */
        override val isProgressState: Boolean
            get() = isSaving

        override val isInsertedAndSaved: Boolean
            get() = saved
    }

    @Parcelize
    data class Insert(
        val isScanningFragrance: Boolean = false,
        val wasFragranceAlreadyInserted: Boolean = false
    ) : FragranceState
}
