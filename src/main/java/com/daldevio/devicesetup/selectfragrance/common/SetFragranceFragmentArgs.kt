/*
 * Bundles what the set-fragrance screen needs into a Parcelable: the action, the current code of
 * each bay, the diffuser model and two launch-source flags. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order.
 */
package com.daldevio.devicesetup.selectfragrance.common

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.utility.DiffuserModel

data class SetFragranceFragmentArgs(
    val action: SetFragranceScreenAction,
    val fragranceLeftCode: String?,
    val fragranceRightCode: String?,
    val diffuserModel: DiffuserModel,
    val isLaunchedFromSettings: Boolean = false,
    val isLaunchedFromSchedules: Boolean = false,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SetFragranceFragmentArgs> {
        override fun createFromParcel(parcel: Parcel): SetFragranceFragmentArgs {
            return SetFragranceFragmentArgs(
                action = parcel.readParcelable<SetFragranceScreenAction>(
                    SetFragranceFragmentArgs::class.java.classLoader
                )!!,
                fragranceLeftCode = parcel.readString(),
                fragranceRightCode = parcel.readString(),
                diffuserModel = parcel.readParcelable<DiffuserModel>(
                    SetFragranceFragmentArgs::class.java.classLoader
                )!!,
                isLaunchedFromSettings = (parcel.readInt() != 0),
                isLaunchedFromSchedules = (parcel.readInt() != 0)
            )
        }

        override fun newArray(size: Int): Array<SetFragranceFragmentArgs?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable records the concrete class, so a Replace, Insert or UnknownFragrance
        // action comes back as the same subtype.
        parcel.writeParcelable(action, flags)
        parcel.writeString(fragranceLeftCode)
        parcel.writeString(fragranceRightCode)
        parcel.writeParcelable(diffuserModel, flags)
        parcel.writeInt(if (isLaunchedFromSettings) 1 else 0)
        parcel.writeInt(if (isLaunchedFromSchedules) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
