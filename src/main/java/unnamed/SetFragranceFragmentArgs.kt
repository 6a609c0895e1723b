/*
 * Parcelable arguments for setting fragrances: action, optional left and right codes, diffuser
 * model, launch flags.
 */
package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SetFragranceFragmentArgs(
    val action: FragranceAction,
    val fragranceLeftCode: String?,
    val fragranceRightCode: String?,
    val diffuserModel: DiffuserModel,
    val isLaunchedFromSettings: Boolean = false,
    val isLaunchedFromSchedules: Boolean = false
) : Parcelable {
}
