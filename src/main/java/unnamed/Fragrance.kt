/*
 * A sealed, parcelable set of fragrance states: the singleton ScanFragrance, and UnknownFragrance,
 * which carries a vial id, a bay type and an optional diffuser name.
 */
package unnamed

import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString
import kotlinx.parcelize.Parcelize

sealed interface Fragrance : Parcelable {

    @Parcelize
    data object ScanFragrance : Fragrance

    @Parcelize
    data class UnknownFragrance(
        val vialId: String,
        val diffuserBayType: DiffuserBayType,
        val diffuserName: EmojiString?
    ) : Fragrance
}
