/*
 * Maps three icon sizes to dimension resource IDs and lets each size travel in a Parcel as its
 * enum name.
 */
package com.daldevio.designsystem.utility

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.R

enum class IconSizeEnum(val value: Int) : Parcelable {
    NORMAL(R.dimen.normal_icon),
    LARGE(R.dimen.large_icon),
    XLARGE(R.dimen.x_large_icon);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The constant's name is written, not its ordinal, so createFromParcel can rebuild it with
        // valueOf.
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<IconSizeEnum> {
        override fun createFromParcel(parcel: Parcel): IconSizeEnum {
            // This throws if the parcel holds no string, or if the string names no constant.
            return IconSizeEnum.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<IconSizeEnum?> {
            return arrayOfNulls(size)
        }
    }
}
