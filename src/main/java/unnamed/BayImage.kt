/*
 * Describes a fragrance as a record of text fields, scent data and an optional expected life, and
 * carries it across Android Parcels. writeToParcel hands off to the companion's writeFragrance
 * extension, which writes every field in a fixed order. fromParcel reads them back in that same
 * order and puts defaults in place of nulls. displayVialCode is the only mutable state. It falls
 * back to fragranceVialCode and is restored last when reading. The companion also holds the code
 * constants and two shared instances, one meaning "unset" and one meaning "do not change".
 */
package unnamed

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.entities.ScentType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import timber.log.Timber

/**
 * This class represents a Fragrance.
 */
class BayImage constructor(val id: String = UNSET_ID,
                           val description: String? = null,
                           val squareImageUrl: String? = null,
                           val backgroundImgLegacyUrl: String = "",
                           val backgroundImgUrl: String = "",
                           val vialUrl: String = "",
                           val name: String = UNSET_NAME,
                           val brand: String? = null,
                           val placeholderColorRaw: String = "FFFFFF",
                           val scentNotes: ScentNotes = ScentNotes.EMPTY,
                           val scentTypes: List<ScentType> = listOf(),
                           val fragranceVialCode: String = "",
                           val expectedLifeHours: Int? = null) : Parcelable, Loggable {
    // Falls back to the fragrance vial code while unset or blank
    var displayVialCode = ""
        get() {
            // A blank field yields fragranceVialCode, so a field of "" with a vial code of "A12"
            // reads as "A12". Setting "" brings that fallback back.
            return if (field.isBlank()) {
                fragranceVialCode
            } else {
                field
            }
        }
        set

    val placeholderColor: Int
        get() {
            // A '#' is prepended, so the raw value must be bare hex such as "FF0000". Input like
            // "xyz" or "#FF0000" fails to parse and gives white. The value is parsed again on each
            // read.
            return try {
                Color.parseColor("#$placeholderColorRaw")
            } catch (e: Exception) {
                Timber.w(this, "Placeholder color not set", e)

                Color.WHITE
            }
        }

    fun isIdSet(): Boolean {
        // Only the empty id counts as unset, so the do-not-change instance with id "0" counts as
        // set.
        return id != UNSET_ID
    }

    override fun describeContents(): Int {
        // Zero declares that no special objects such as file descriptors are written.
        return 0
    }

    override fun toString(): String {
        return "DataFragranceEntity(id='$id'," +
                " description=$description," +
                " squareImageUrl='$squareImageUrl'," +
                " backgroundImgLegacyUrl='$backgroundImgLegacyUrl'," +
                " backgroundImgUrl='$backgroundImgUrl'," +
                " vialUrl='$vialUrl'," +
                " brand=$brand," +
                " placeholderColorRaw='$placeholderColorRaw'," +
                " scentNotes='$scentNotes'," +
                " scentTypes='$scentTypes'," +
                " fragranceVialCode='$fragranceVialCode`," +
                " expectedLifeHours=`$expectedLifeHours')"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here must match the read order in fromParcel field for field.
        writeFragrance(dest, flags)
    }

    fun isUnknownFragrance(): Boolean {
        // Matching is by prefix on the fallback-aware code, so "UKNC" car codes also count as
        // unknown.
        return displayVialCode.startsWith(UNKNOWN_FRAGRANCE_CODE)
    }

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "DataFragranceEntity"

    companion object {
        const val UNKNOWN_FRAGRANCE_CODE = "UKN"
        const val CAR_UNKNOWN_FRAGRANCE_CODE = "UKNC"
        const val CAR_FACTORY_TEST_CARTRIDGE_CODE = "BIST"

        const val DO_NOT_CHANGE_ID = "0"
        const val UNSET_ID = ""
        const val UNSET_NAME = ""

        const val DO_NOT_CHANGE_NAME = "[DO NOT CHANGE]"

        /**
         * These are single shared instances. Because displayVialCode is mutable, setting it on one
         * changes what every caller sees.
         */
        private val UNSET_FRAGRANCE = BayImage()
        private val DO_NOT_CHANGE_FRAGRANCE = BayImage(id = DO_NOT_CHANGE_ID,
            name = DO_NOT_CHANGE_NAME)

        fun getUnsetFragrance(): BayImage {
            return UNSET_FRAGRANCE
        }

        fun getDoNotChangeFragrance(): BayImage {
            return DO_NOT_CHANGE_FRAGRANCE
        }

        fun fromParcel(p: Parcel): BayImage {
            // Each read must follow writeFragrance's order. A null name becomes "", the same as
            // UNSET_NAME.
            val id = p.readString() ?: UNSET_ID
            val description = p.readString()
            val squareImageUrl = p.readString()
            val backgroundImgLegacyUrl = p.readString() ?: ""
            val backgroundImgUrl = p.readString() ?: ""
            val vialUrl = p.readString() ?: ""
            val name = p.readString() ?: ""
            val brand = p.readString()
            val placeholderColorRaw = p.readString() ?: "FFFFFF"  // WHITE
            val scentNotes =
                p.readParcelable(ScentNotes::class.java.classLoader) ?: ScentNotes.EMPTY
            val scentTypes = ArrayList<ScentType>()
            // readList fills the freshly created list in place.
            p.readList(scentTypes, ScentType::class.java.classLoader)
            val fragranceVialCode = p.readString() ?: ""
            // readValue pairs with writeValue so a null Int round-trips as null. The as? cast
            // yields null for anything that isn't an Int.
            val expectedLifeHours = p.readValue(Int::class.java.classLoader) as? Int
            // The constructor takes no displayVialCode, so it is assigned afterwards from the
            // final string in the parcel.
            val fragrance = BayImage(id = id,
                description = description,
                squareImageUrl = squareImageUrl,
                backgroundImgLegacyUrl = backgroundImgLegacyUrl,
                backgroundImgUrl = backgroundImgUrl,
                vialUrl = vialUrl,
                name = name,
                brand = brand,
                placeholderColorRaw = placeholderColorRaw,
                scentNotes = scentNotes,
                scentTypes = scentTypes,
                fragranceVialCode = fragranceVialCode,
                expectedLifeHours = expectedLifeHours)

            // Override the default
            fragrance.displayVialCode = p.readString() ?: ""
            return fragrance
        }

        fun BayImage.writeFragrance(
            parcel: Parcel,
            flags: Int
        ) {
            parcel.writeString(id)
            parcel.writeString(description)
            parcel.writeString(squareImageUrl)
            parcel.writeString(backgroundImgLegacyUrl)
            parcel.writeString(backgroundImgUrl)
            parcel.writeString(vialUrl)
            parcel.writeString(name)
            parcel.writeString(brand)
            parcel.writeString(placeholderColorRaw)
            parcel.writeParcelable(scentNotes, flags)
            parcel.writeList(scentTypes)
            parcel.writeString(fragranceVialCode)
            parcel.writeValue(expectedLifeHours)
            // The getter is written here, not the raw field. When the field is blank, the vial
            // code itself is stored, and on reading it becomes an explicit value that gives the
            // same result.
            parcel.writeString(displayVialCode)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<BayImage> = FragranceCreator()
    }

    class FragranceCreator : Parcelable.Creator<BayImage> {
        override fun createFromParcel(parcel: Parcel): BayImage {
            return fromParcel(parcel)
        }

        override fun newArray(size: Int): Array<BayImage?> {
            // The array starts filled with nulls for the Parcel machinery to populate.
            return arrayOfNulls(size)
        }
    }
}
