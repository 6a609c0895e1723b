/*
 * Lists two bottom sheet kinds: leaving setup and a failed update.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.refresh

enum class UpdateAndCarouselBottomSheetType {
    EXIT_SETUP,
    UPDATE_FAILED
}
