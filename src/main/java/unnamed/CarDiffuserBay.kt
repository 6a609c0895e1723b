/*
 * Carries one diffuser bay's state and moves it across Android Parcels by hand. writeToParcel and
 * CarDiffuserBayCreator.createFromParcel must keep the same field order: fan intensity, activation
 * time, code, wearing time, low flag, fragrance, info message. Each nullable Long and the
 * fragrance is written behind an int presence flag, so null and zero stay distinct.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class CarDiffuserBay(
    val fanIntensity: String? = null,
    val activatedAt: Long? = 0,
    val code: String? = null,
    val wearingTime: Long? = 0,
    val isFragranceLow: Boolean = false,
    var fragrance: FragranceEntity2? = null,
    val infoMessage: String? = null,
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarDiffuserBay> = CarDiffuserBayCreator()

        val EMPTY = CarDiffuserBay(
            fragrance = FragranceEntity2.EMPTY,
        )
    }

    class CarDiffuserBayCreator : Parcelable.Creator<CarDiffuserBay> {

        override fun createFromParcel(parcel: Parcel): CarDiffuserBay {
            return CarDiffuserBay(
                fanIntensity = parcel.readString(),
                activatedAt = if (parcel.readInt() == 0) null else parcel.readLong(),
                code = parcel.readString(),
                wearingTime = if (parcel.readInt() == 0) null else parcel.readLong(),
                isFragranceLow = parcel.readInt() != 0,
                fragrance = if (parcel.readInt() != 0) FragranceEntity2.CREATOR.createFromParcel(parcel) else null,
                infoMessage = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<CarDiffuserBay?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Recomputed from infoMessage on each read and never written to the parcel itself.
     */
    val infoType: FragranceError
        get() = FragranceError.Companion.fromMessage(infoMessage)

    val isFragranceEmpty: Boolean
        get() = fragrance == null || fragrance?.id == ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fanIntensity)
        if (activatedAt == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(activatedAt)
        }
        dest.writeString(code)
        if (wearingTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(wearingTime)
        }
        dest.writeInt(if (isFragranceLow) 1 else 0)
        if (fragrance == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // fragrance is a var, so it is accessed with ?. here instead of being smart-cast after
            // the null check.
            fragrance?.writeToParcel(dest, flags)
        }
        dest.writeString(infoMessage)
    }
}
