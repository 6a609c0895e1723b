/*
 * Names each bottom sheet that the away mode settings screen can present.
 */
package com.daldevio.awaymode.settings

internal enum class AwayModeSettingsScreenBottomSheetType {
    LOCATION_PERMISSION,
    LOCATION_PERMISSION_STEP_2,
    LOCATION_PERMISSION_DENIED,
    LOCATION_SETTINGS,
    HELP_CENTER,
    REMOVE_LOCATION,
    REFRESH
}
