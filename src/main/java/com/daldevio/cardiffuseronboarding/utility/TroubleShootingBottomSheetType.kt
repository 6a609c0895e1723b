/*
 * Names the three troubleshooting bottom sheet variants.
 */
package com.daldevio.cardiffuseronboarding.utility

enum class TroubleShootingBottomSheetType {
    TIPS,
    SUPPORT_ARTICLE,
    WHEN_TO_REPLACE_FRAGRANCES,
}
