/*
 * Bundles an optional overall oscillation state with an optional list of per-bay states and
 * carries them through a Parcel. Each nullable field is preceded by a 0 or 1 presence flag, and
 * the list also writes its size before its items. createFromParcel reads back the same sequence to
 * rebuild the object.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

/**
 * Oscillation properties of a device.
 */
data class DiffuserOscillation(
    val state: DiffuserOscillationState? = null,
    val states: List<DiffuserOscillationBayState>? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (state == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            state.writeToParcel(dest, flags)
        }

        if (states == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count tells the reader how many items to consume: two bays write 1, 2 and then
            // both items, while an empty list writes 1, 0 and comes back empty rather than null.
            dest.writeInt(states.size)
            for (item in states) {
                item.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserOscillation> =
            object : Parcelable.Creator<DiffuserOscillation> {
                override fun createFromParcel(parcel: Parcel): DiffuserOscillation {
                    val state: DiffuserOscillationState? =
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            DiffuserOscillationState.CREATOR.createFromParcel(parcel)
                        }


                    val states = if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        val list = mutableListOf<DiffuserOscillationBayState>()
                        for (item in 0 until size) {
                            // Each call consumes one bay's fields from the current parcel
                            // position, so the items come back in their written order.
                            list.add(DiffuserOscillationBayState.CREATOR.createFromParcel(parcel))
                        }

                        list
                    }

                    return DiffuserOscillation(
                        state = state,
                        states = states
                    )
                }

                override fun newArray(size: Int): Array<DiffuserOscillation?> =
                    arrayOfNulls(size)
            }
    }
}
