package unnamed

import android.os.Parcel
import android.os.Parcelable

/**
 * Provides the ability to define an icon size,
 * along with its dimension resource id.
 *
 */
enum class IconSize(val value: Int) : Parcelable {

    /**
     * Normal Icon Size
     */
    NORMAL(R.dimen.normal_icon),

    /**
     * Large Icon Size
     */
    LARGE(R.dimen.large_icon),

    /**
     * Extra large Icon Size
     */
    XLARGE(R.dimen.x_large_icon);

    override fun describeContents(): Int = 0

    /**
     * Writes the constant name, not the dimension resource id held in value. Reading uses valueOf,
     * which throws for an unknown name, and a null string fails the non-null assertion.
     */
    override fun writeToParcel(dest: Parcel, i: Int) {
        dest.writeString(name)
    }

    class IconSizeCreator : Parcelable.Creator<IconSize> {
        override fun createFromParcel(parcel: Parcel): IconSize {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<IconSize?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IconSize> = IconSizeCreator()
    }

}
