/*
 * Extends BaseView with a continue callback and a selection callback taking a y0j.
 */
package com.daldevio.devicesetup.view

import com.daldevio.baseui.view.BaseView
import unnamed.y0j

interface SelectTimezoneView: BaseView {
    fun onContinueClicked()
    fun onTimezoneSelected(selectTimezoneItemViewModel: y0j)
}
