package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import unnamed.FragranceSetupMainScreenUIData

// Invokes the screen's first callback; does nothing when it is not set.
class InvokeFirstCallback(
    private val uiData: FragranceSetupMainScreenUIData
) : () -> Unit {
    override fun invoke() {
        invokeCallback()
    }

    fun invokeCallback() {
        // A null from firstCallback() makes this a no-op instead of throwing.
        uiData.firstCallback()?.invoke()
    }
}
