/*
 * Enumerates four secondary button actions, from learning more to skipping.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

enum class SecondaryButtonAction {
    LEARN_MORE,
    CHANGE_VIALS,
    DONT_SEE_FRAGRANCE,
    SKIP
}
