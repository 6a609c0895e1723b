/*
 * Extends BaseView with continue and overview callbacks, plus a selection callback taking an mxi.
 */
package com.daldevio.devicesetup.view

import com.daldevio.baseui.view.BaseView
import unnamed.mxi

interface SelectRoomView: BaseView {
    fun onContinueClicked()
    fun showDeviceOverview()
    fun onRoomSelected(data: mxi)
}
