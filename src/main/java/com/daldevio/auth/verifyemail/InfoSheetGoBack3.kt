/*
 * Turns goBack on a handler of any type argument into a no-argument function value.
 */
package com.daldevio.auth.verifyemail

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

private class InfoSheetGoBack3(private val handler: BottomSheetHandler<*>) : () -> Unit {
    override fun invoke() {
        handler.goBack()
    }
}
