/*
 * Forwards each Boolean it receives, unchanged and together with the visible state, to
 * setFieldVisible.
 */
package com.daldevio.awaymode.locationsetup

import androidx.compose.runtime.MutableState

internal class VisibilityToggleHandler(
    private val visible: MutableState<Boolean>
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        setFieldVisible(visible, value)
    }
}
