/*
 * Describes the fragrance bay of a car diffuser, with fan, timing and low-fragrance values and an
 * optional fragrance entity, and moves it through an Android Parcel. writeToParcel and
 * Creator.createFromParcel share one field order. Nullable longs and the fragrance get a leading
 * 1/0 flag, while strings rely on the null handling of writeString. dataStatus is not stored but
 * derived from the private infoMessage each time it is read.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.datasources.entity.DataFragranceEntity

data class CarDiffuserBay(
    val fanIntensity: String? = null,
    val activatedAt: Long? = 0L,
    val code: String? = null,
    val wearingTime: Long? = 0L,
    val isFragranceLow: Boolean = false,
    var fragrance: DataFragranceEntity? = null,
    private val infoMessage: String? = null
) : Parcelable {
    /**
     * Computed on every access rather than cached, so it always follows infoMessage.
     */
    val dataStatus: BayDataStatus?
        get() = BayDataStatus.fromMessage(infoMessage)
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all seven constructor fields, and the fragrance is compared through its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarDiffuserBay) return false

        if (fanIntensity != other.fanIntensity) return false
        if (activatedAt != other.activatedAt) return false
        if (code != other.code) return false
        if (wearingTime != other.wearingTime) return false
        if (isFragranceLow != other.isFragranceLow) return false
        if (fragrance != other.fragrance) return false
        if (infoMessage != other.infoMessage) return false

        return true
    }

    /** Returns `true` if there is no fragrance */
    val isEmpty: Boolean
        get() = fragrance == null || fragrance?.id == ""
    /**
     * Nullable fields use Kotlin's Any?.hashCode, which returns 0 for null, so a bay with all
     * fields null still hashes without error.
     */
    override fun hashCode(): Int {
        var result = fanIntensity.hashCode()
        result = 31 * result + activatedAt.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + wearingTime.hashCode()
        result = 31 * result + isFragranceLow.hashCode()
        result = 31 * result + fragrance.hashCode()
        result = 31 * result + infoMessage.hashCode()
        return result
    }

    /**
     * activatedAt defaults to 0L but may be null. Example: wearingTime = 3L writes 1 then 3, and a
     * null writes only 0, so a null comes back as null rather than 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fanIntensity)
        activatedAt?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeString(code)
        wearingTime?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeInt(if (isFragranceLow) 1 else 0)

        fragrance?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeString(infoMessage)
    }

    companion object {
        /**
         * This is one shared object, and fragrance is a var, so assigning its fragrance changes it
         * wherever UNSET_BAY is used.
         */
        val UNSET_BAY: CarDiffuserBay = CarDiffuserBay(fragrance = DataFragranceEntity.UNSET_FRAGRANCE)

        @JvmField
        val CREATOR: Parcelable.Creator<CarDiffuserBay> = Creator()
    }

    class Creator : Parcelable.Creator<CarDiffuserBay> {
        /**
         * Reads in the order of writeToParcel. Each takeIf consumes the flag int first and reads
         * the value only when the flag is non-zero.
         */
        override fun createFromParcel(parcel: Parcel): CarDiffuserBay {
            return CarDiffuserBay(
                parcel.readString(),
                parcel.takeIf { it.readInt() != 0 }?.readLong(),
                parcel.readString(),
                parcel.takeIf { it.readInt() != 0 }?.readLong(),
                parcel.readInt() != 0,
                parcel.takeIf { it.readInt() != 0 }?.let { DataFragranceEntity.CREATOR.createFromParcel(it) },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CarDiffuserBay?> {
            return arrayOfNulls(size)
        }
    }
}
