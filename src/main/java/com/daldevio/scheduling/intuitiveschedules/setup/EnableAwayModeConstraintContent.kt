/*
 * Composes the enable-away-mode setup step inside a ConstraintLayout scope: a step number, a title
 * of at most two lines, a fixed description, a help icon button and an outlined button. Each
 * composition writes contentTracker, marks the composition source, resets the scope and creates
 * five refs, then places each child with constrainAs. Once composition applies, a SideEffect runs
 * EnableAwayModeSnapshotCallback, which stores the constraint set in start and end or sends it
 * through channel. Unlike the change-away-mode step, no text here depends on a flag.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.channels.Channel

import unnamed.ConstraintSetSnapshot
import unnamed.InputFieldDefaults
import com.daldevio.scheduling.R.string as ScheduleStringIds
import com.daldevio.scheduling.R.string as StringIds

internal class EnableAwayModeConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val onAwayModeQuestionMarkClick: () -> Unit,
    private val stepNumber: Int,
    private val paddingSmall: Float,
    private val paddingSmallPlus: Float,
    private val onAwayModeChangeStateClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        contentTracker.value = Unit
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Reset before createRefs so constraints left from the previous composition are not
        // carried into this one.
        scope.reset()

        val (
            stepNumberRef,
            questionMarkRef,
            titleRef,
            descriptionRef,
            buttonRef
        ) = scope.createRefs()

        val setLayoutScope = scope

        // The size modifier is chained after constrainAs, so the help button is sized to smallIcon
        // while its position comes from the constraint; StringIds is the same R.string class as
        // ScheduleStringIds.
        IconButton(
            onClick = onAwayModeQuestionMarkClick,
            modifier = with(setLayoutScope) {
                Modifier.constrainAs(
                    questionMarkRef,
                    ConstrainStartBottomToParent,
                )
            }.size(PuraTheme.globalDimens.smallIcon),
            content = HelpIconWithDescription(
                description = stringResource(
                    StringIds.cd_more_question_mark_btn
                )
            )
        )

        StepNumber(
            number = stepNumber,
            modifier = with(setLayoutScope) {
                Modifier.constrainAs(
                    stepNumberRef,
                    ConstrainStartTopToParentFrame,
                )
            }
        )

        // maxLines caps the title at two lines while it is chained between the step number and the
        // help button.
        StepTitle(
            title = stringResource(ScheduleStringIds.schedules_enable_away_mode_title),
            modifier = with(setLayoutScope) {
                Modifier.constrainAs(
                    titleRef,
                    ConstrainToReferenceChainedEnd(stepNumberRef, questionMarkRef),
                )
            },
            maxLines = 2,
        )
        Text(
            text = stringResource(ScheduleStringIds.schedules_enable_away_mode_description),
            modifier = with(setLayoutScope) {
                Modifier.constrainAs(
                    descriptionRef,
                    ConstrainToGuideWithMargin(titleRef, paddingSmall),
                )
            },
            style = PuraTheme.typography.bodySmall
        )
        // contentPadding is paddingNone, so the button adds no inner padding around the supplied
        // content.
        OutlinedButton(
            onClick = onAwayModeChangeStateClick,
            modifier = with(setLayoutScope) {
                Modifier.constrainAs(
                    buttonRef,
                    ConstrainBelowSibling(descriptionRef, paddingSmallPlus),
                )
            },
            contentPadding = PuraTheme.globalDimens.paddingNone,
            content = InputFieldDefaults.changeStateButtonContent()
        )
        // Constructed on every composition; SideEffect runs it only after this composition is
        // applied, so the captured set holds the constraints made above.
        val callback = EnableAwayModeSnapshotCallback(scope, start, end, channel)
        SideEffect(callback::invoke)
    }
}
