/*
 * A no-argument callback that only calls hideSheet on the handler, as HideSheetFunction does; it
 * performs no navigation.
 */
package com.daldevio.auth.createaccount

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

internal class NavigateBackHideSheetFunction(private val receiver: BottomSheetHandler<*>) :
    Function0<Unit> {
    override fun invoke() {
        receiver.hideSheet()
    }
}
