/*
 * Content for an AnimatedVisibility that shows the time-conflict toast. It wraps
 * SetupConflictToast in a Box that has the theme's small padding on both sides and a bottom offset
 * given by the caller, and it aligns the toast to the top start. The message comes from the
 * localized time-conflict string resource.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.R.string as ScheduleStringIds
import unnamed.SetupConflictToast

/**
 * startPadding becomes the Box's bottom padding in dp, so 24f leaves 24.dp below the toast.
 */
class TimeConflictToastAnimation(private val startPadding: Float): @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(visibilityScope: AnimatedVisibilityScope) {
        Box(
            modifier = Modifier.padding(
                start = PuraTheme.globalDimens.paddingSmall,
                end = PuraTheme.globalDimens.paddingSmall,
                bottom = startPadding.dp
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // stringResource resolves the text during composition, so the message follows the
            // current configuration's locale.
            SetupConflictToast(
                message = stringResource(ScheduleStringIds.schedule_setup_time_conflict)
            )
        }
    }
}
