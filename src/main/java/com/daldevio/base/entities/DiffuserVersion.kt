/*
 * Holds a diffuser version as a major number with optional minor and patch numbers, usually built
 * from a raw string by fromRawVersion. compareTo and toString both treat a missing minor as 0, and
 * compareTo treats a missing patch as 0. The parcel form puts a presence flag before each optional
 * number, so the parcel constructor and writeToParcel must keep the same order.
 */
package com.daldevio.base.entities

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import timber.log.Timber

/**
 * A diffuser version in the format MAJOR.MINOR or MAJOR.MINOR.PATCH.
 * An unparsable MAJOR part defaults to 0.
 * */
data class DiffuserVersion(
    val major: Int,
    val minor: Int?,
    val patch: Int? = null
) : Parcelable {
    /**
     * Enables < and > between versions; major decides first, so 3.0 is greater than 2.9 whatever
     * the minor.
     */
    operator fun compareTo(b: DiffuserVersion): Int {
        val majorComparison = major.compareTo(b.major)

        if (majorComparison != 0) {
            return majorComparison
        }

        // A null minor counts as 0, as toString prints it: 2 vs 2.0 is 0, 2 vs 2.3 is -1.
        val minorComparison = (minor ?: 0).compareTo(b.minor ?: 0)

        if (minorComparison != 0) {
            return minorComparison
        }

        // Same rule for patch: 2.3 vs 2.3.0 is 0, 2.3 vs 2.3.1 is -1.
        return (patch ?: 0).compareTo(b.patch ?: 0)
    }

    /**
     * Checks major only, so 2.0 and 2.5.1 both count.
     */
    fun isV2Diffuser() = major == 2

    override fun toString(): String = buildString {
        append("$major.${minor ?: 0}")

        if (patch != null) {
            append(".$patch")
        }
    }

    /**
     * Reads in writeToParcel's order: major, then a flag and value for minor, then for patch; a 0
     * flag means no value follows.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(major)

        if (minor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(minor)
        }

        if (patch == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(patch)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * A major of -1 with no minor; it prints as -1.0 and compares below any version whose
         * major is 0 or more.
         */
        val UNSET_VERSION = DiffuserVersion(-1, null)

        fun fromRawVersion(rawVersion: String): DiffuserVersion? {
            return try {
                // Splits on dots and spaces: "2.3.1" gives 2.3.1, "2.3 beta" gives 2.3 with no
                // patch, and a non-numeric major such as "x.5" becomes 0.5.
                val strings = rawVersion.split(".", " ")
                val major = strings.getOrNull(0)?.toIntOrNull() ?: 0
                val minor = strings.getOrNull(1)?.toIntOrNull()
                val patch = strings.getOrNull(2)?.toIntOrNull()

                DiffuserVersion(major, minor, patch)
            } catch (e: Exception) {
                Timber.e(
                    Domain.BASE,
                    "DiffuserVersion",
                    "Error while parsing raw diffuser version $rawVersion",
                    e
                )
                null
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<DiffuserVersion> {
            override fun createFromParcel(parcel: Parcel): DiffuserVersion {
                return DiffuserVersion(parcel)
            }

            override fun newArray(size: Int): Array<DiffuserVersion?> {
                return arrayOfNulls(size)
            }
        }
    }
}
