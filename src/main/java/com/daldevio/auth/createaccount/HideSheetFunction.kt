/*
 * Wraps a bottom-sheet handler as a no-argument function that hides the sheet.
 */
package com.daldevio.auth.createaccount

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

internal class HideSheetFunction(private val receiver: BottomSheetHandler<*>) :
    Function0<Unit> {
    override fun invoke() {
        receiver.hideSheet()
    }
}
