/*
 * Parcelable pair of a device id and a DiffuserName, generated by @Parcelize.
 */
package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SelectRoomV4FragmentArgs(
    val deviceId: String,
    val roomNameData: DiffuserName
) : Parcelable
