/*
 * Enumerates two primary button actions: continuing and scanning a fragrance.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

enum class PrimaryButtonAction {
    CONTINUE,
    SCAN_FRAGRANCE
}
