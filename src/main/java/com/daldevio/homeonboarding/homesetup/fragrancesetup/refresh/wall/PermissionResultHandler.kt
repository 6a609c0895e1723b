/*
 * Receives the outcome of a permission request, logs an analytics event for it and then sends a UI
 * event to the view model. The logged event always names CAMERA and DEVICE_SETUP, and only the
 * granted flag changes. The UI event is sent whatever the result, so a denial still emits
 * OnKnownScanFragranceVialClicked.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.getAnalyticsPermissionEvent
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

class PermissionResultHandler(
    private val model: FragranceSetupMainWallViewModel
) : (PermissionStatusEnum) -> Unit {
    override fun invoke(p1: PermissionStatusEnum) {
        model.logEvent(
            getAnalyticsPermissionEvent(
                PermissionType.CAMERA,
                PermissionState.getState(p1 == PermissionStatusEnum.GRANTED),
                PermissionPlace.DEVICE_SETUP
            )
        )
        model.setFragranceSetupScreenUIEvent(
            FragranceSetupScreenUIEvent.OnKnownScanFragranceVialClicked
        )
    }
}
