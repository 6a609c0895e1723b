/*
 * Passes dialogState and true to setDialogVisible, and it never passes false.
 */
package com.daldevio.awaymode.locationsetup

import androidx.compose.runtime.MutableState

internal class ShowDialogAction(
    private val dialogState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        setDialogVisible(dialogState, true)
    }
}
