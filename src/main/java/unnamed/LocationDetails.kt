/*
 * Holds a postal address and writes its own Parcelable form. A parcel is read back by position, so
 * writeToParcel and createFromParcel must list the six fields in the same order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class LocationDetails(
    val addressLine1: String,
    val addressLine2: String?,
    val city: String,
    val region: String?,
    val postalCode: String,
    val country: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable fields are written like the rest, and writeString records null so the reader gets
     * null back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(addressLine1)
            writeString(addressLine2)
            writeString(city)
            writeString(region)
            writeString(postalCode)
            writeString(country)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationDetails> {
            // Required fields use !!, so a parcel holding null in one of those slots throws
            // NullPointerException here.
            override fun createFromParcel(parcel: Parcel) = LocationDetails(
                addressLine1 = parcel.readString()!!,
                addressLine2 = parcel.readString(),
                city = parcel.readString()!!,
                region = parcel.readString(),
                postalCode = parcel.readString()!!,
                country = parcel.readString()!!,
            )

            // Fills the new array with nulls, as the Parcelable.Creator contract allows.
            override fun newArray(size: Int) = arrayOfNulls<LocationDetails>(size)
        }
    }
}
