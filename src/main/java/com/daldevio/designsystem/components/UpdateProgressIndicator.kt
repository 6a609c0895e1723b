/*
 * Shows an update's progress as a circular ring beside an animated text slot, in two layouts. Each
 * composable runs the incoming progress through animateFloatAsState, so a new value eases toward
 * its target instead of jumping. Text changes go through AnimatedContent using a caller-supplied
 * transition, which defaults to a 550 ms crossfade built by a private helper. The first layout
 * draws a pill-shaped coloured bar, while the refresh layout is transparent, centred and uses a
 * thinner stroke. A preview renders the first layout at half progress.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * progress is a fraction of the ring to fill, where 0.5f fills half as in the preview. text
 * defaults to a string resource, and transitionSpec decides how one text value replaces the
 * previous one.
 */
@Composable
fun UpdateProgressIndicator(
    progress: Float,
    text: String = stringResource(R.string.updating_your_diffuser),
    transitionSpec: AnimatedContentTransitionScope<String>.() -> ContentTransform = { fadeContentTransform() }
) {
    // Animate progress value
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec, label = "animatedProgress"
    )

    // An Int argument is a percentage of the shorter side, so 50 makes both ends of the
    // fixed-height bar full semicircles.
    val roundedShape = RoundedCornerShape(50)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PuraTheme.globalDimens.paddingXlarge)
            .height(PuraTheme.globalDimens.progressBarSizeMedium)
            .background(colorResource(R.color.background), roundedShape),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The Box overlays its children. The ring is pinned to the start, and the text slot spans
        // the full width inset by paddingXlarge, so contentAlignment only applies to children that
        // set no align of their own.
        Box(
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingNormal),
            contentAlignment = Alignment.TopStart
        ) {
            // Passing progress as a lambda lets the indicator read the animated value while it
            // draws.
            CircularProgressIndicator(
                progress = { animatedProgress },
                modifier = Modifier.align(Alignment.CenterStart),
                color = colorResource(R.color.circle_indicator_progress),
                trackColor = colorResource(R.color.circle_indicator_background),
                strokeWidth = dimensionResource(R.dimen.update_progress_indicator_stroke_width)
            )
            // A transition runs whenever text changes to an unequal string; reassigning the same
            // string starts nothing.
            AnimatedContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .padding(horizontal = PuraTheme.globalDimens.paddingXlarge),
                targetState = text,
                transitionSpec = transitionSpec,
                label = "animatedCurrentFanIntensityText"
            ) {

            }
        }
    }
}

/**
 * Both fades last 550 ms and togetherWith runs them at once, so the outgoing text fades out with
 * EaseOut while the incoming text fades in with EaseIn.
 */
private fun AnimatedContentTransitionScope<*>.fadeContentTransform(): ContentTransform =
    fadeIn(animationSpec = tween(durationMillis = 550, easing = EaseIn), initialAlpha = 0f) togetherWith
            fadeOut(animationSpec = tween(durationMillis = 550, easing = EaseOut), targetAlpha = 0f)

@Preview(showBackground = true, backgroundColor = 0xFFCCAA)
@Composable
fun UpdateProgressIndicatorPreview() {
    PuraTheme {
        UpdateProgressIndicator(progress = 0.5f)
    }
}

/**
 * Uses the same progress animation as UpdateProgressIndicator, but lays out a centred, transparent
 * row with a thinner stroke and its own default transition.
 */
@Composable
fun UpdateProgressIndicatorRefresh(
    progress: Float,
    text: String = stringResource(R.string.updating_your_diffuser),
    transitionSpec: AnimatedContentTransitionScope<String>.() -> ContentTransform = { refreshFadeContentTransform() }
) {
    // Animate progress value
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        label = "animatedProgress"
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.Transparent),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The track uses the background colour at 25% alpha, so the filled arc stands out against
        // it. A gapSize of paddingNone removes the gap between the track and the arc.
        CircularProgressIndicator(
            modifier = Modifier,
            progress = { animatedProgress },
            color = colorResource(R.color.background),
            trackColor = colorResource(R.color.background).copy(alpha = 0.25f),
            strokeWidth = dimensionResource(R.dimen.update_progress_indicator_stroke_width_thin),
            gapSize = PuraTheme.globalDimens.paddingNone
        )
        // wrapContentWidth sizes the text slot to its content and the start padding spaces it from
        // the ring, so the row can centre the ring and text as one group.
        AnimatedContent(
            modifier = Modifier
                .wrapContentWidth()
                .padding(start = PuraTheme.globalDimens.paddingNormal),
            targetState = text,
            transitionSpec = transitionSpec,
            label = "animatedCurrentFanIntensityText"
        ) {
        }
    }
}

/**
 * Has the same timings as fadeContentTransform but is a separate function, so a change to one
 * leaves the other unchanged.
 */
private fun AnimatedContentTransitionScope<*>.refreshFadeContentTransform(): ContentTransform =
    fadeIn(animationSpec = tween(durationMillis = 550, easing = EaseIn), initialAlpha = 0f) togetherWith
            fadeOut(animationSpec = tween(durationMillis = 550, easing = EaseOut), targetAlpha = 0f)
