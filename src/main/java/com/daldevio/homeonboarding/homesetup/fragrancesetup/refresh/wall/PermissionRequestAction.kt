/*
 * A click action that depends on a permission. If the status is not GRANTED, it launches a request
 * whose result goes to PermissionResultHandler; otherwise it sends OnKnownScanFragranceVialClicked
 * to the view model at once.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.designsystem.components.PuraPermissionState
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

class PermissionRequestAction(
    private val state: PuraPermissionState,
    private val model: FragranceSetupMainWallViewModel
) : () -> Unit {
    override fun invoke() {
        // Any status other than GRANTED takes the request path. Both paths end in the same UI
        // event, but on the request path it comes through the handler after the result arrives.
        if (state.permissionStatus != PermissionStatusEnum.GRANTED) {
            state.launchPermissionRequest(PermissionResultHandler(model))
        } else {
            model.setFragranceSetupScreenUIEvent(
                FragranceSetupScreenUIEvent.OnKnownScanFragranceVialClicked
            )
        }
    }
}
