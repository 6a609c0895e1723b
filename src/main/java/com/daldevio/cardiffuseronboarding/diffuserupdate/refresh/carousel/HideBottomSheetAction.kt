/*
 * Suspends until the wrapped modal bottom sheet's hide call returns, so it needs a coroutine.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal suspend fun hideBottomSheetAction(
    bottomSheetState: ModalBottomSheetStateWrapper
) {
    bottomSheetState.hide()
}
