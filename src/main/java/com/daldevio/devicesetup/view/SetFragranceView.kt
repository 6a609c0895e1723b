/*
 * Single continue callback; unlike the other view contracts here, it does not extend BaseView.
 */
package com.daldevio.devicesetup.view

interface SetFragranceView {
    fun onContinueClick()
}
