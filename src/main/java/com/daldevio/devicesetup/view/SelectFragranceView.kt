/*
 * Extends BaseView with five parameterless callbacks for scan, camera-permission, slot-skip and
 * continue actions.
 */
package com.daldevio.devicesetup.view

import com.daldevio.baseui.view.BaseView

interface SelectFragranceView: BaseView {
    fun onRescanClicked()
    fun onContinueClicked()
    fun onAccessCameraPermissionClick()
    fun onSkipSlot2Clicked()
    fun onSaveAndContinueClicked()
}
