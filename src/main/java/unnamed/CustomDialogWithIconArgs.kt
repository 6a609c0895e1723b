/*
 * Dialog arguments for a title, optional text, icon, icon size, three button labels and a request
 * key, passed between Android components through a hand-written Parcelable. writeToParcel and
 * createFromParcel walk the fields in the same fixed order, so adding, removing or moving a field
 * means changing both together.
 */
package unnamed

import com.daldevio.designsystem.utility.IconSizeEnum as IconSize

import android.os.Parcel
import android.os.Parcelable

data class CustomDialogWithIconArgs(
    val title: String,
    val text: String? = null,
    val iconResource: Int? = null,
    val iconSize: IconSize? = null,
    val btnOutlinedText: String? = null,
    val btnFilledText: String? = null,
    val btnUnderlinedText: String? = null,
    val requestKey: String? = null,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(text)
        // A nullable Int has no direct parcel form, so a flag goes first: 0 for null, or 1
        // followed by the value, e.g. 7 is written as 1, 7.
        when (iconResource) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(iconResource)
            }
        }
        parcel.writeParcelable(iconSize, flags)
        parcel.writeString(btnOutlinedText)
        parcel.writeString(btnFilledText)
        parcel.writeString(btnUnderlinedText)
        parcel.writeString(requestKey)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomDialogWithIconArgs> {
            override fun createFromParcel(parcel: Parcel): CustomDialogWithIconArgs {
                // Reads the fields back in write order; title is written from a non-null String,
                // so the !! holds for parcels made by writeToParcel.
                return CustomDialogWithIconArgs(
                    title = parcel.readString()!!,
                    text = parcel.readString(),
                    iconResource = if (parcel.readInt() == 0) null else parcel.readInt(),
                    iconSize = parcel.readParcelable(CustomDialogWithIconArgs::class.java.classLoader),
                    btnOutlinedText = parcel.readString(),
                    btnFilledText = parcel.readString(),
                    btnUnderlinedText = parcel.readString(),
                    requestKey = parcel.readString()
                )
            }

            // Only allocates the array; its slots stay null for the caller to fill.
            override fun newArray(size: Int): Array<CustomDialogWithIconArgs?> {
                return arrayOfNulls(size)
            }
        }
    }
}
