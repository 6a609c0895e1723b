/*
 * Carries a diffuser schedule (start and end times, bay type and intensity) through a Parcel.
 * writeToParcel and DiffuserTimerCreator must agree on field order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity

data class DiffuserTimer(
    val startTime: Long,
    val endTime: Long,
    val bayType: DiffuserBayType,
    val fragranceIntensity: FragranceIntensity
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserTimer> = DiffuserTimerCreator()
    }

    override fun describeContents(): Int = 0

    /**
     * Write order is the read order: two longs, then bay type, then intensity. Reordering either
     * side corrupts the values read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeLong(startTime)
        writeLong(endTime)
        writeParcelable(bayType, flags)
        writeParcelable(fragranceIntensity, flags)
    }

    class DiffuserTimerCreator : Parcelable.Creator<DiffuserTimer> {
        /**
         * The non-null assertions throw if a nested Parcelable was written as null or its class
         * can't be loaded by this class loader.
         */
        override fun createFromParcel(parcel: Parcel): DiffuserTimer = DiffuserTimer(
            startTime = parcel.readLong(),
            endTime = parcel.readLong(),
            bayType = parcel.readParcelable(DiffuserTimer::class.java.classLoader)!!,
            fragranceIntensity = parcel.readParcelable(DiffuserTimer::class.java.classLoader)!!,
        )
        override fun newArray(size: Int): Array<DiffuserTimer?> = arrayOfNulls(size)
    }
}
