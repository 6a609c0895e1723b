/*
 * Wraps a fixed string as a composable button label, rendered through ButtonText when invoked with
 * a RowScope.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.daldevio.designsystem.components.ButtonText

class ButtonLabel(
    private val text : String
) {

    @Composable
    operator fun invoke(scope : RowScope){
        ButtonText(text)
    }
}
