/*
 * Enum with two constants, FORGOT_DIFFUSER and CONNECTION_TIPS, naming bottom sheet kinds.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

enum class CarDiffuserSettingsBottomSheetType {
    FORGOT_DIFFUSER,
    CONNECTION_TIPS
}
