/*
 * Parcelable wrapper around an optional Bundle plus a mutable consumed flag, which is parcelled
 * along with the bundle.
 */
package com.daldevio.android.main.utility

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class DeeplinkPayload(
    val payload: Bundle?,
    var consumed: Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeeplinkPayload> {
            override fun createFromParcel(parcel: Parcel): DeeplinkPayload {
                return DeeplinkPayload(
                    parcel.readBundle(DeeplinkPayload::class.java.classLoader),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<DeeplinkPayload?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null payload is written by writeBundle and comes back as null from readBundle, so null
        // survives the round trip.
        out.writeBundle(payload)
        out.writeInt(if (consumed) 1 else 0)
    }
}
