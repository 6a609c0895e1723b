/*
 * Wraps a bottom sheet handler as a no-argument function that calls goBack when invoked.
 */
package com.daldevio.auth.verifyemail

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

private class InfoSheetGoBack2(private val handler: BottomSheetHandler<*>) : () -> Unit {
    override fun invoke() {
        handler.goBack()
    }
}
