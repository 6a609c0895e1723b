/*
 * Defines five view states, from no vials detected to a scanned fragrance.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

internal enum class FragranceSetupV5ViewState {
    NO_VIALS,
    ONE_VIAL_DETECTED,
    BOTH_VIALS_DETECTED,
    UNKNOWN_VIAL_DETECTED,
    FRAGRANCE_SCANNED,
}
