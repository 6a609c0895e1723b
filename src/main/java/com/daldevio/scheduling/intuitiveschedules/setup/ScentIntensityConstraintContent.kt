/*
 * Draws one setup step inside a constraint layout scope: a step number, a title, and a row holding
 * the intensity slider. Each piece is placed through scope.s with a reference and a placement
 * object. Three references from scope.u() decide where the pieces sit, and the first of them is
 * shared by all three placements. After every successful composition a snapshot of scope.o() is
 * taken. The first snapshot fills both start and end, and each later one is sent on channel.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.designsystem.components.IntensitySlider
import com.daldevio.designsystem.components.slider.DefaultPuraSliderColors
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.fontDimenResource

import kotlinx.coroutines.channels.Channel

import com.daldevio.scheduling.R.color as ColorRes2
import unnamed.ConstraintSetSnapshot
import com.daldevio.scheduling.R.dimen as DimenRes
import com.daldevio.scheduling.R.dimen as DimenRes2
import com.daldevio.scheduling.R.string as ScheduleStringIds

internal class ScentIntensityConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val stepNumber: Int,
    private val onIntensityChanged: (Float) -> Unit,
    private val intensity: FragranceIntensity
) {

    @Composable
    operator fun invoke() {
        contentTracker.value = Unit

        // Only an Unknown source is overwritten, so a source that was already set stays as it was.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        scope.q()

        val refs = scope.u()
        // iconStartGuideline goes to NumberPlacement and is also passed into TitlePlacement and
        // IntensityPlacement, so changing it moves the number, the title and the slider row
        // together.
        val iconStartGuideline = refs.a()
        val titleStartGuideline = refs.i()
        val intensityStartGuideline = refs.j()

        StepNumber(
            stepNumber = stepNumber,
            modifier = scope.s(
                Modifier,
                iconStartGuideline,
                NumberPlacement
            )
        )

        // The dimension grows with the font scale. At fontScale 1.0 nothing is added, at 1.3 it
        // adds 40 × 0.3 = 12 dp, and at 0.85 it subtracts 6 dp. The result goes through scope.g
        // and becomes TitlePlacement's second argument.
        val titleStartGuideLinePadding = dimensionResource(
            DimenRes2.schedule_setup_scent_intensity_title_end_guideline
        ) + 40.dp * (LocalDensity.current.fontScale - 1)

        val titleEndGuideline = scope.g(
            titleStartGuideLinePadding
        )

        StepTitle(
            title = stringResource(id = unnamed.ScheduleStringIds.schedule_setup_set_scent_intensity),
            modifier = scope.s(
                Modifier,
                titleStartGuideline,
                TitlePlacement(iconStartGuideline, titleEndGuideline)
            )
        )

        Row(
            modifier = scope.s(
                Modifier.fillMaxWidth(),
                intensityStartGuideline,
                IntensityPlacement(iconStartGuideline)
            ),
            horizontalArrangement = Arrangement.spacedBy(
                PuraTheme.globalDimens.paddingSmall
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Colors are positional: the first and the fourth through eighth arguments are the
            // thumb color, the second is black at 20% alpha, and the third is the track-progress
            // color. The label text is black at 40% alpha, overline size and left-aligned.
            IntensitySlider(
                onIntensityChanged = onIntensityChanged,
                colors = DefaultPuraSliderColors(
                    colorResource(
                        id = ColorRes2.default_slider_thumb_color
                    ),
                    colorResource(
                        id = ColorRes2.black
                    ).copy(alpha = 0.2f),
                    colorResource(
                        id = ColorRes2.default_slider_track_progress_color
                    ),
                    colorResource(id = ColorRes2.default_slider_thumb_color),
                    colorResource(id = ColorRes2.default_slider_thumb_color),
                    colorResource(id = ColorRes2.default_slider_thumb_color),
                    colorResource(id = ColorRes2.default_slider_thumb_color),
                    colorResource(id = ColorRes2.default_slider_thumb_color)
                ),
                fragranceIntensity = intensity,
                textStyle = PuraTheme.typography.body.copy(
                    color = colorResource(id = ColorRes2.black)
                        .copy(alpha = 0.4f),
                    fontSize = fontDimenResource(id = DimenRes.font_size_overline),
                    textAlign = TextAlign.Left
                )
            )
        }

        // Runs after each successful composition, so the snapshot is taken only once this pass has
        // set up its constraints.
        SideEffect {
            val lastSnapshot = ConstraintSetSnapshot(scope.o().clone())
            // A snapshot is sent only when both are non-null. On the first pass the snapshot is
            // stored in start and then copied to end, so both hold the same one. Later passes use
            // trySend, which never suspends inside SideEffect.
            if (start.value != null
                && end.value != null
            ) {
                channel.trySend(lastSnapshot)
            } else {
                start.value = lastSnapshot
                end.value = start.value
            }
        }
    }
}
