/*
 * Models two parcelable diffuser actions: opening diffuser info, which carries a callback, and
 * showing swap fragrance.
 */
package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class DiffuserAction : Parcelable {
    /**
     * Open diffuser info
     */
    @Parcelize
    data class OpenDiffuserInfo(val action: () -> Unit) : DiffuserAction()

    /**
     * Show swap fragrance
     */
    @Parcelize
    data object ShowSwapFragrance : DiffuserAction()
}
