/*
 * Holds one fragrance as delivered by the data layer and lets it cross Android component and
 * process boundaries as a Parcelable. Raw string fields are turned into usable values each time
 * they are read: the tag string into ScentType objects, the hex colour into a colour int, and the
 * vial code through an optional runtime override. The companion exposes shared sentinel instances
 * (empty bay, do-not-change, unset), which callers can test with hasId and isUnknown.
 * writeToParcel and FragranceCreator walk the fields in one fixed order.
 */
package com.daldevio.datasources.entity

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.ScentType
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.Loggable
import com.daldevio.base.utility.w
import timber.log.Timber

/**
 * Parcelable entity. writeToParcel and FragranceCreator must list the nineteen constructor fields
 * in the same order, so a field added to one must be added to the other at the same position.
 */
class DataFragranceEntity(
    val id: String = "",
    val description: String? = null,
    private val imageUrl: String? = null,
    val squareImageUrl: String? = null,
    val backgroundImageUrl: String = "",
    val vialUrl: String = "",
    private val minTemperature: Int = 0,
    private val maxTemperature: Int = 0,
    val name: String = "",
    private val tagsRaw: String = "",
    private val tips: String = "",
    val brand: String? = null,
    private val placeholderColorRaw: String = "FFFFFF",
    val topNotes: String = "",
    val middleNotes: String = "",
    val bottomNotes: String = "",
    val fragranceVialCode: String = "",
    val expectedLifeHours: Int? = null,
    val productHandle: String? = null
) : Parcelable, Loggable {

    /**
     * Set at runtime and never written to the parcel, so a copy rebuilt by FragranceCreator starts
     * with it blank and falls back to fragranceVialCode.
     */
    var vialCodeOverride: String = ""

    // Falls back to the entity's own vial code while no override is set
    val resolvedVialCode: String
        get() = vialCodeOverride.takeIf { it.isNotBlank() } ?: fragranceVialCode

    // The tags are the ", "-joined scent type names (the mappers keep no icon URL).
    val scentTypes: List<ScentType>
        get() = tagsRaw.split(", ").filter { it.isNotBlank() }.map { ScentType(it, "") }

    /**
     * Parsed again on every read, not cached. The default raw value "FFFFFF" becomes "#FFFFFF",
     * which is white. A raw value such as "zz" makes parseColor throw, and the getter then logs
     * the exception and returns Color.WHITE.
     */
    val placeholderColor: Int
        get() = try {
            Color.parseColor("#$placeholderColorRaw")
        } catch (exception: Exception) {
            Timber.w(this, "Placeholder color not set", exception)
            Color.WHITE
        }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable strings go through writeString, which accepts null. expectedLifeHours uses
     * writeValue so that a null Int survives the round trip.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(description)
        out.writeString(imageUrl)
        out.writeString(squareImageUrl)
        out.writeString(backgroundImageUrl)
        out.writeString(vialUrl)
        out.writeInt(minTemperature)
        out.writeInt(maxTemperature)
        out.writeString(name)
        out.writeString(tagsRaw)
        out.writeString(tips)
        out.writeString(brand)
        out.writeString(placeholderColorRaw)
        out.writeString(topNotes)
        out.writeString(middleNotes)
        out.writeString(bottomNotes)
        out.writeString(fragranceVialCode)
        out.writeValue(expectedLifeHours)
        out.writeString(productHandle)
    }

    override val domain: Domain
        get() = Domain.DATASOURCES

    override val fileName: String
        get() = "DataFragranceEntity"

    /**
     * Entities built with the default id, such as emptyBay and UNSET_FRAGRANCE, report false.
     * doNotChange reports true because its id is DO_NOT_CHANGE_ID.
     */
    fun hasId(): Boolean = id != UNSET_ID

    // Prefix match as in BayImage.isUnknownFragrance, so the car code "UKNC" also counts as unknown.
    fun isUnknown(): Boolean = resolvedVialCode.startsWith(UNKNOWN_FRAGRANCE_CODE)

    override fun toString(): String {
        return "DataFragranceEntity(id='$id', description=$description, imageUrl='$imageUrl', " +
                "squareImageUrl='$squareImageUrl', backgroundImageUrl='$backgroundImageUrl', " +
                "vialUrl='$vialUrl', minTemperature=$minTemperature, maxTemperature=$maxTemperature, " +
                "name='$name', tagsRaw='$tagsRaw', tips='$tips', brand=$brand, " +
                "placeholderColorRaw='$placeholderColorRaw', topNotes='$topNotes', " +
                "middleNotes='$middleNotes', bottomNotes='$bottomNotes', " +
                "fragranceVialCode='$fragranceVialCode')"
    }

    /**
     * emptyBay and doNotChange return the same instance on every call, so setting vialCodeOverride
     * on either one is seen by every caller holding it.
     */
    companion object {
        private val EMPTY_BAY =
            DataFragranceEntity(imageUrl = "file:///android_asset/empty_bay_background.png")
        private val DO_NOT_CHANGE_FRAGRANCE =
            DataFragranceEntity(DO_NOT_CHANGE_ID, name = DO_NOT_CHANGE_NAME)

        const val BAY_EMPTY_IMAGE_URL =
            "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/no_vial_placeholder.png?alt=media&token=STORAGE_TOKEN_PLACEHOLDER"
        const val UNKNOWN_FRAGRANCE_CODE = "UKN"
        const val DO_NOT_CHANGE_ID = "0"
        const val DO_NOT_CHANGE_NAME = "[DO NOT CHANGE]"
        const val UNSET_NAME = ""
        const val UNSET_ID = ""

        val UNSET_FRAGRANCE = DataFragranceEntity(UNSET_ID, name = UNSET_NAME)

        @JvmField
        val CREATOR: Parcelable.Creator<DataFragranceEntity> = FragranceCreator()

        val emptyBay: DataFragranceEntity
            get() = EMPTY_BAY

        val doNotChange: DataFragranceEntity
            get() = DO_NOT_CHANGE_FRAGRANCE
    }

    class FragranceCreator : Parcelable.Creator<DataFragranceEntity> {
        /**
         * Reads the fields in the order writeToParcel wrote them. Each !! read matches a field
         * written from a non-null property. readValue pairs with writeValue, whose type tag lets a
         * null expectedLifeHours come back as null.
         */
        override fun createFromParcel(parcel: Parcel): DataFragranceEntity {
            return DataFragranceEntity(
                id = parcel.readString()!!,
                description = parcel.readString(),
                imageUrl = parcel.readString(),
                squareImageUrl = parcel.readString(),
                backgroundImageUrl = parcel.readString()!!,
                vialUrl = parcel.readString()!!,
                minTemperature = parcel.readInt(),
                maxTemperature = parcel.readInt(),
                name = parcel.readString()!!,
                tagsRaw = parcel.readString()!!,
                tips = parcel.readString()!!,
                brand = parcel.readString(),
                placeholderColorRaw = parcel.readString()!!,
                topNotes = parcel.readString()!!,
                middleNotes = parcel.readString()!!,
                bottomNotes = parcel.readString()!!,
                fragranceVialCode = parcel.readString()!!,
                expectedLifeHours = parcel.readValue(Int::class.java.classLoader) as Int?,
                productHandle = parcel.readString()
            )
        }

        /**
         * Required by Parcelable.Creator for creating typed arrays; every slot starts as null.
         */
        override fun newArray(size: Int): Array<DataFragranceEntity?> {
            return arrayOfNulls(size)
        }
    }
}
