/*
 * Names the two outcomes an update-result bottom sheet can show: complete or failed.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

enum class DiffuserUpdateResultBottomSheetType {
    UPDATE_COMPLETE,
    UPDATE_FAILED
}
