/*
 * Three fragrance intensity levels, each tied to a display string, converted to and from a default
 * number (3, 6, 9) and a raw name. The cycle order of getNextIntensity follows a remote feature
 * flag read on each call. Parcels by constant name.
 */
package com.daldevio.base.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.daldevio.base.R
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import timber.log.Timber

enum class FragranceIntensity(@StringRes val stringResId: Int) : Parcelable {
    SUBTLE(R.string.fragrance_intensity_level_subtle),
    MEDIUM(R.string.fragrance_intensity_level_medium),
    STRONG(R.string.fragrance_intensity_level_strong);

    /**
     * Flag on cycles STRONG, MEDIUM, SUBTLE; flag off cycles SUBTLE, MEDIUM, STRONG; three calls
     * always return to the start.
     */
    fun getNextIntensity() = if (FeatureFlags.Remote.useDescendingFragranceIntensityOrder) {
        when (this) {
            SUBTLE -> STRONG
            MEDIUM -> SUBTLE
            STRONG -> MEDIUM
        }
    } else {
        when (this) {
            SUBTLE -> MEDIUM
            MEDIUM -> STRONG
            STRONG -> SUBTLE
        }
    }

    fun toDefaultIntensityNum(): Int {
        return when (this) {
            SUBTLE -> 3
            MEDIUM -> 6
            STRONG -> 9
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(this.name)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FragranceIntensity> {
            // A null or unknown name throws here rather than falling back to a default.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<FragranceIntensity?>(size)
        }

        // Thresholds sit at the default numbers: 3 or less, including 0 and negatives, gives
        // SUBTLE, 4 to 6 gives MEDIUM, and 7 or more gives STRONG, so 5 gives MEDIUM.
        fun fromIntensityNumber(intensity: Int): FragranceIntensity {
            return if (intensity <= SUBTLE.toDefaultIntensityNum()) {
                SUBTLE
            } else if (intensity <= MEDIUM.toDefaultIntensityNum()) {
                MEDIUM
            } else {
                STRONG
            }
        }

        /** Returns [intensity] (by default [MEDIUM]) if [rawIntensity] is null or does not match any [FragranceIntensity] option. */
        fun fromRaw(rawIntensity: String?, intensity: FragranceIntensity = MEDIUM): FragranceIntensity {
            return rawIntensity?.let {
                try {
                    // Matching ignores case, so "strong" gives STRONG; an unknown name such as
                    // "low" makes valueOf throw, which is logged before the fallback is returned.
                    return@let valueOf(it.uppercase())
                } catch (e: IllegalArgumentException) {
                    Timber.e(
                        Domain.DATASOURCES,
                        "FragranceIntensity",
                        "Unable to parse intensity value $it",
                        e
                    )
                }
                return@let intensity
            } ?: intensity
        }
    }
}
