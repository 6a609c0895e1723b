/*
 * Holds a diffuser's display name as an EmojiString with a type tag that defaults to "custom". For
 * JSON, EmojiStringSerializer turns the name into a plain string and back. For Parcel,
 * writeToParcel stores the name as a nested Parcelable followed by the type, and CREATOR reads
 * them back in that order. The companion also supplies type constants and a placeholder name.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

import com.daldevio.base.utility.EmojiString

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serializes an EmojiString as its plain text value. */
private object EmojiStringSerializer : KSerializer<EmojiString> {
    /**
     * A primitive string kind makes the name appear in JSON as a bare string rather than an object
     * with a value field.
     */
    override val descriptor = PrimitiveSerialDescriptor("EmojiString", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: EmojiString) = encoder.encodeString(value.value)
    override fun deserialize(decoder: Decoder) = EmojiString(decoder.decodeString())
}

@Serializable
data class DiffuserNameData(
    @Serializable(with = EmojiStringSerializer::class)
    val name: EmojiString,
    val type: String = CUSTOM_NAME_TYPE
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(name, flags)
        dest.writeString(type)
    }

    companion object {
        const val INVALID_NAME_TYPE: String = "invalid"

        @JvmStatic
        val CUSTOM_NAME_TYPE: String = "custom"

        @JvmStatic
        val UNSET_ROOM_NAME = EmojiString("[Room name]")
        /**
         * Built from UNSET_ROOM_NAME with the default custom type; this relies on companion
         * initializers running in declaration order.
         */
        val UNSET_DIFFUSER_NAME = DiffuserNameData(UNSET_ROOM_NAME)

        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserNameData> =
            object : Parcelable.Creator<DiffuserNameData> {
                override fun createFromParcel(parcel: Parcel): DiffuserNameData {
                    val name: EmojiString? =
                        parcel.readParcelable(DiffuserNameData::class.java.classLoader)
                    val type: String? = parcel.readString()

                    return DiffuserNameData(
                        name = name!!,
                        type = type!!
                    )
                }

                override fun newArray(size: Int): Array<DiffuserNameData?> =
                    arrayOfNulls(size)
            }
    }

}
