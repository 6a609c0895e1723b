/*
 * Carries the diffuser setup screen's arguments (an id, a model and an optional starting
 * destination) and moves them through a Parcel. writeToParcel writes the three fields in order and
 * CREATOR reads them back in that same order, so both sides must change together.
 */
package com.daldevio.devicesetup

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.daldevio.base.utility.DiffuserModel

@StabilityInferred(parameters = 0)
data class DiffuserSetupFragmentArgs(
    val diffuserId: String,
    val diffuserModel: DiffuserModel,
    val initialDestination: String? = null,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(diffuserId)
        dest.writeParcelable(diffuserModel, flags)
        dest.writeString(initialDestination)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DiffuserSetupFragmentArgs> {
            // readString and readParcelable are forced non-null here, so a parcel missing the id
            // or model throws; only initialDestination may come back null.
            override fun createFromParcel(parcel: Parcel): DiffuserSetupFragmentArgs =
                DiffuserSetupFragmentArgs(
                    parcel.readString()!!,
                    parcel.readParcelable(DiffuserSetupFragmentArgs::class.java.classLoader)!!,
                    parcel.readString(),
                )

            override fun newArray(size: Int): Array<DiffuserSetupFragmentArgs?> =
                arrayOfNulls(size)
        }
    }
}
