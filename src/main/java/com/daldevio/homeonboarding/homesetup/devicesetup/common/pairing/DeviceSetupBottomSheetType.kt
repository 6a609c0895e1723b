/*
 * Lists the device setup bottom sheet kinds. Each kind carries flags for the drag indicator, sheet
 * gestures, the close icon and header transparency.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing

enum class DeviceSetupBottomSheetType(
    val displayDragIndicator: Boolean,
    val sheetGesturesEnabled: Boolean,
    val displayCloseIcon: Boolean,
    val headerTransparent: Boolean
) {
    READ_SUPPORT_ARTICLE(false, false, false, true),
    DIFFUSER_SETUP_TIPS(true, true, true, true),
    DIFFERENT_DIFFUSER_MODEL_DETECTED(true, true, false, false)
}
