/*
 * Wraps a bottom-sheet handler as a no-argument function that calls goBack.
 */
package com.daldevio.auth.createaccount

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

internal class GoBackFunction(private val receiver: BottomSheetHandler<*>) : Function0<Unit> {
    override fun invoke() {
        receiver.goBack()
    }
}
