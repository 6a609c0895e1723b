/*
 * Holds a room name as an EmojiString together with a type tag that defaults to "custom". It
 * parcels the name as a nested parcelable followed by the type string, and RoomNameCreator reads
 * both back in that order.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.utility.EmojiString

data class DiffuserRoomNameData(
    private val name: EmojiString,
    private val type: String = CUSTOM_NAME_TYPE
) : Parcelable {

    fun getNameEmoji() = name

    fun getTypeName() = type

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(name, flags)
        dest.writeString(type)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserRoomNameData> = RoomNameCreator()

        /**
         * CUSTOM_NAME_TYPE is private, so other code uses this to compare getTypeName() against
         * the default type.
         */
        fun getCustomNameType(): String {
            return CUSTOM_NAME_TYPE
        }

        private val CUSTOM_NAME_TYPE = "custom"
    }


    class RoomNameCreator : Parcelable.Creator<DiffuserRoomNameData> {
        /**
         * Both reads use !!, so a parcel holding a null name or a null type throws
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): DiffuserRoomNameData =
            DiffuserRoomNameData(
                parcel.readParcelable(DiffuserRoomNameData::class.java.classLoader)!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<DiffuserRoomNameData?> =
            arrayOfNulls(size)

    }
}
