/*
 * Holds the display state of one diffuser bay for a compact companion view and makes it Parcelable
 * by hand. writeToParcel and the Parcel constructor must keep the same field order, because Parcel
 * reads are positional and a mismatch silently shifts every later value. The nullable runtime
 * alpha is preceded by a 0/1 int flag, and booleans travel as ints. bayType and bayIntensity go
 * through writeParcelable, so their types must be Parcelable. CREATOR hands the constructor to the
 * framework.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity

data class MiniDiffuserCompanionBay(
    val bayType: DiffuserBayType,
    val fragranceImageUrl: String?,
    val fragrancePlaceholderColor: Int,
    val isActive: Boolean,
    val fragranceRuntimeAlpha: Float? = null,
    val contentAlpha: Float,
    val isFragranceLow: Boolean,
    val bayIntensity: FragranceIntensity = FragranceIntensity.MEDIUM,
    val isShowTimerStartStopProgress: Boolean = false,
    val isBayEmpty:Boolean = false
) : Parcelable {
    /**
     * Both readParcelable results are asserted non-null with !!, so a parcel whose bay type or
     * intensity reads back null throws instead of building a bay.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MiniDiffuserCompanionBay::class.java.classLoader)!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt() != 0, // ✅ Read isFragranceLow from parcel
        parcel.readParcelable(MiniDiffuserCompanionBay::class.java.classLoader)!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(bayType, flags)
        parcel.writeString(fragranceImageUrl)
        parcel.writeInt(fragrancePlaceholderColor)
        parcel.writeInt(if (isActive) 1 else 0)
        // Null is written as flag 0 with no float after it, so the reader must check the flag
        // before reading a float.
        if (fragranceRuntimeAlpha == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(fragranceRuntimeAlpha)
        }
        parcel.writeFloat(contentAlpha)
        parcel.writeInt(if (isFragranceLow) 1 else 0) // ✅ Write isFragranceLow to parcel
        parcel.writeParcelable(bayIntensity, flags)
        parcel.writeInt(if (isShowTimerStartStopProgress) 1 else 0)
        parcel.writeInt(if (isBayEmpty) 1 else 0)
    }

    /**
     * Zero reports that no file descriptors are carried in the parcel.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MiniDiffuserCompanionBay> {
            override fun createFromParcel(parcel: Parcel): MiniDiffuserCompanionBay {
                return MiniDiffuserCompanionBay(parcel)
            }

            override fun newArray(size: Int): Array<MiniDiffuserCompanionBay?> {
                return arrayOfNulls(size)
            }
        }
    }
}
