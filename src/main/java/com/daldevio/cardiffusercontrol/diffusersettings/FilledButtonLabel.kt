/*
 * Shows the text of the string resource labelRes through ButtonText as a filled button's row
 * content. It either composes that text, with trace markers around it while tracing is active, or
 * skips to the end of its group.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource

import com.daldevio.designsystem.components.ButtonText

/**
 * Content of a filled button: the text of the string resource [labelRes].
 * */
class FilledButtonLabel(
    private val labelRes: Int,
) : Function3<RowScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        filledButton: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // The first argument is false only when the bits under mask 17 equal 16. For example,
        // changed = 16 gives false, so the composer may skip, while changed = 17 gives 17 and asks
        // to execute.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -421172304,
                    changed,
                    -1,
                    "com.daldevio.cardiffusercontrol.diffusersettings.DiffuserInfoContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiffuserInfoScreen.kt:931)"
                )
            }
            ButtonText(stringResource(id = labelRes))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
