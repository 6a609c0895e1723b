/*
 * Suspends until the wrapped modal bottom sheet's show call returns, mirroring
 * hideBottomSheetAction.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal suspend fun showBottomSheetAction(
    bottomSheetState: ModalBottomSheetStateWrapper
) {
    bottomSheetState.show()
}
