/*
 * Hides the bottom sheet and only then tells AuthHomeViewModel that the web view closed,
 * suspending until hiding finishes.
 */
package com.daldevio.auth.home

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal class CloseWebViewBottomSheetAction(
    private val bottomSheetState: ModalBottomSheetStateWrapper,
    private val authHomeViewModel: AuthHomeViewModel
) {
    suspend operator fun invoke() {
        bottomSheetState.hide()
        authHomeViewModel.onWebViewClosed()
    }
}
