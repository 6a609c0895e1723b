package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

// Dispatches the "skip bay" confirmation UI event to the fragrance setup view model.
class DispatchFirstUiEvent(
    private val model: FragranceSetupMainWallViewModel
) : () -> Unit {
    override fun invoke() {
        dispatch()
    }

    fun dispatch() {
        // This only emits the event. Whether a dialog appears depends on how the view model
        // handles it.
        model.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnShowSkipBayConfirmationDialog)
    }
}
