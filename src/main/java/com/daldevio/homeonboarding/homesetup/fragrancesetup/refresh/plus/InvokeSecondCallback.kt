package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import unnamed.FragranceSetupMainScreenUIData

// Invokes the screen's second callback; does nothing when it is not set.
class InvokeSecondCallback(
    private val uiData: FragranceSetupMainScreenUIData
) : () -> Unit {
    override fun invoke() {
        invokeCallback()
    }

    fun invokeCallback() {
        uiData.secondCallback()?.invoke()
    }
}
