package com.daldevio.devicecontrol.immersive.model

import androidx.annotation.StringRes
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.R

/**
 * Fragrance intensity levels for immersive fragrance control screen.
 */
enum class ImmersiveFragranceIntensity(
    @StringRes val stringResId: Int,
    val isOff: Boolean = false
) {
    /**
     * Only OFF sets isOff; every other level keeps the default false.
     */
    OFF(
        stringResId = R.string.fragrance_intensity_level_off,
        isOff = true
    ),
    SUBTLE(R.string.fragrance_intensity_level_subtle),
    MEDIUM(R.string.fragrance_intensity_level_medium),
    STRONG(R.string.fragrance_intensity_level_strong);

    /**
     * Get the next intensity level in the cycle.
     *
     * For car diffuser: Off → High → Med → Low → Off
     * For other devices: Off → Subtle → Medium → Strong → Subtle
     */
    fun getNextIntensity(isCarDiffuser: Boolean = false): ImmersiveFragranceIntensity {
        // The car cycle passes back through OFF every four steps: OFF, STRONG, MEDIUM, SUBTLE,
        // OFF.
        return if (isCarDiffuser) {
            when (this) {
                OFF -> STRONG    // Off → High (Strong)
                MEDIUM -> SUBTLE // Med → Low (Subtle)
                SUBTLE -> OFF    // Low → Off
                STRONG -> MEDIUM // High (Strong) → Med (Medium)
            }
        } else {
            // The non-car cycle never returns to OFF. After the first step it repeats SUBTLE,
            // MEDIUM, STRONG.
            when (this) {
                OFF -> SUBTLE
                SUBTLE -> MEDIUM
                MEDIUM -> STRONG
                STRONG -> SUBTLE
            }
        }
    }

    /**
     * Convert to FragranceIntensity.
     * Off/Subtle → SUBTLE, Medium → MEDIUM, Strong → STRONG
     */
    fun toBaseFragranceIntensity(): FragranceIntensity {
        // FragranceIntensity has only the three values matched in fromBaseIntensity, so OFF maps
        // to SUBTLE. Converting back then gives SUBTLE, not OFF.
        return when (this) {
            OFF -> FragranceIntensity.SUBTLE
            SUBTLE -> FragranceIntensity.SUBTLE
            MEDIUM -> FragranceIntensity.MEDIUM
            STRONG -> FragranceIntensity.STRONG
        }
    }

    companion object {
        /**
         * Convert from FragranceIntensity to ImmersiveFragranceIntensity.
         */
        fun fromBaseIntensity(baseIntensity: FragranceIntensity): ImmersiveFragranceIntensity {
            // Never returns OFF, because every base value maps to a level with isOff false.
            return when (baseIntensity) {
                FragranceIntensity.SUBTLE -> ImmersiveFragranceIntensity.SUBTLE
                FragranceIntensity.MEDIUM -> ImmersiveFragranceIntensity.MEDIUM
                FragranceIntensity.STRONG -> ImmersiveFragranceIntensity.STRONG
            }
        }

        /**
         * Convert from integer index to ImmersiveFragranceIntensity.
         * Index mapping: 0=off, 1=subtle, 2=medium, 3=strong
         */
        fun fromIndex(index: Int): ImmersiveFragranceIntensity {
            // Any index outside 0..3, including negatives, falls back to MEDIUM; for example, 7
            // gives MEDIUM.
            return when (index) {
                0 -> OFF
                1 -> SUBTLE
                2 -> MEDIUM
                3 -> STRONG
                else -> MEDIUM
            }
        }
    }
}
