/*
 * Renders a row of four equal-width diffuser controls (runtime, intensity, timer and start/stop),
 * each wrapped in DiffuserControlButtonTemplate and driven by a data object from the caller. Every
 * button recomposes from its data, draws its icon or outline in a box of fixed size, and sends
 * taps to that data's onClick callback. The buttons share only the selected bay type. Local state
 * covers display concerns alone: the intensity button's temporary reveal, the timer's label text
 * and spacer offset, and animated alphas, scales and line ends. A remote feature flag picks
 * between the percentage and swap modes of the runtime button and between two start icons, and the
 * preview functions at the end render the buttons with sample data.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateOffset
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.CircularDottedProgressIndicator
import com.daldevio.designsystem.components.DiffuserControlButtonTemplate
import com.daldevio.designsystem.components.gauge.GaugeOutline
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.nonScaledSp
import com.daldevio.devicecontrol.timer.rememberTimerState
import kotlinx.coroutines.delay
import com.daldevio.base.R
import unnamed.IntensityButtonData
import unnamed.RuntimeButtonData
import unnamed.StartStopButtonData
import unnamed.TimerButtonData
import unnamed.getDiffuserRuntimeLabel
import java.util.Locale
import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Lays out the runtime, intensity, timer and start/stop buttons in that fixed order over a rounded
 * background painted in outlineColor, passing the same selectedBayType to each.
 */
@Composable
fun FragranceControlButtons(
    selectedBayType: DiffuserBayType,
    runtimeButtonData: RuntimeButtonData,
    intensityButtonData: IntensityButtonData,
    timerButtonData: TimerButtonData,
    startStopButtonData: StartStopButtonData,
    modifier: Modifier = Modifier,
    outlineColor: Color = colorResource(R.color.black_alpha_25)
) {
    // IntrinsicSize.Max makes the box take its content's maximum intrinsic height, so the rounded
    // background covers the tallest button's label.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXlarge))
            .background(color = outlineColor)
            .height(IntrinsicSize.Max),
        contentAlignment = Alignment.TopStart,

    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = PuraTheme.globalDimens.paddingLarge)
                .padding(horizontal = PuraTheme.globalDimens.paddingSmall),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each button gets weight 1, so the row splits its width into four equal parts
            // whatever the label lengths. One chain can be reused because Modifier values are
            // immutable.
            val buttonModifier = Modifier
                .fillMaxWidth()
                .weight(weight = 1f)
            FragranceRuntimeButton(
                selectedBayType = selectedBayType,
                data = runtimeButtonData,
                modifier = buttonModifier,
            )
            FragranceIntensityButton(
                selectedBayType = selectedBayType,
                data = intensityButtonData,
                modifier = buttonModifier,
            )
            TimerButton(
                selectedBayType = selectedBayType,
                data = timerButtonData,
                modifier = buttonModifier,
            )
            StartStopButton(
                selectedBayType = selectedBayType,
                data = startStopButtonData,
                modifier = buttonModifier
            )
        }
    }
}

/**
 * Draws a circular outline with three vertical bars for the intensity levels, animating the medium
 * and high bars as the intensity changes. With revealOnFirstClick, the first tap only shows the
 * intensity name and starts a ten-second window, and a tap during that window calls onClick.
 */
@Composable
fun FragranceIntensityButton(
    selectedBayType: DiffuserBayType,
    data: IntensityButtonData,
    modifier: Modifier = Modifier
) {
    val outlineColor = colorResource(R.color.white)
    // drawBehind works in pixels, so the dp dimensions are converted with the current density
    // before the drawing lambdas capture them.
    val borderWidth = with(LocalDensity.current) {
        dimensionResource(R.dimen.diffuser_control_btn_border_width).toPx()
    }
    val (indicatorStrokeWidth, indicatorHeight, indicatorOffset) = with(LocalDensity.current) {
        Triple(
            dimensionResource(R.dimen.diffuser_control_fragrance_intensity_btn_indicator_stroke_width).toPx(),
            dimensionResource(R.dimen.diffuser_control_fragrance_intensity_btn_indicator_height).toPx(),
            dimensionResource(R.dimen.diffuser_control_fragrance_intensity_btn_indicator_offset).toPx()
        )
    }

    // Start and end points of the low, medium and high intensity lines
    val (lowLineStart, lowLineEnd) = remember {
        // The bars share a bottom at indicatorOffset + indicatorHeight and differ in top: low
        // rises half the height, medium three quarters and high the full height. With offset 10 px
        // and height 20 px: low at x 10 from y 30 to 20, medium at x 20 from y 30 to 15, high at x
        // 30 from y 30 to 10. These remember blocks have no keys, so they keep the pixel values
        // from their first composition.
        Pair(
            Offset(indicatorOffset, indicatorOffset + indicatorHeight),
            Offset(indicatorOffset, indicatorOffset + indicatorHeight / 2)
        )
    }
    val (mediumLineStart, mediumLineEnd) = remember {
        val mediumLineX = indicatorOffset + indicatorHeight / 2
        Pair(
            Offset(mediumLineX, indicatorOffset + indicatorHeight),
            Offset(mediumLineX, indicatorOffset + indicatorHeight / 4f)
        )
    }
    val (highLineStart, highLineEnd) = remember {
        val highLineX = indicatorOffset + indicatorHeight
        // The start y reuses highLineX because both equal indicatorOffset + indicatorHeight, the
        // common bottom of the bars.
        Pair(
            Offset(highLineX, highLineX),
            Offset(highLineX, indicatorOffset)
        )
    }

    // Medium and high lines are shown for the matching intensity unless the button is inactive
    val showLevels = !(data.isInactive && !data.showLevelsWhenInactive)
    // Relies on the enum order. Ordinal 1 or more fills the medium bar, and ordinal 2 also fills
    // the high bar. Only the pair isInactive = true with showLevelsWhenInactive = false makes
    // showLevels false and empties both bars.
    val updateMediumLineAnimation = showLevels && data.intensity.ordinal >= 1
    val updateHighLineAnimation = showLevels && data.intensity.ordinal == 2

    val mediumLineTransition =
        updateTransition(updateMediumLineAnimation, label = "mediumLineAnimTransition")
    // The bar's end point moves over 200 ms between its start, where the bar has zero length, and
    // its top, so the filled bar grows upward or shrinks downward.
    val mediumLineEndOffset by mediumLineTransition.animateOffset(
        transitionSpec = { tween(200) },
        label = "mediumLineEndOffsetAnim"
    ) { if (it) mediumLineEnd else mediumLineStart }
    // The colour switch is asymmetric. Switching on takes 10 ms with no delay, so the bar is
    // opaque while it grows. Switching off waits 200 ms, so the bar becomes transparent only after
    // it has shrunk back.
    val mediumLineColorProgression by mediumLineTransition.animateColor(
        transitionSpec = { tween(10, if (targetState) 0 else 200) }, label = "mediumLineColorAnim"
    ) { if (it) outlineColor else Color.Transparent }

    val highLineTransition =
        updateTransition(updateHighLineAnimation, label = "bigLineAnimTransition")
    // Uses the same 200 ms growth and the same colour timing as the medium bar, driven by its own
    // boolean transition.
    val highLineEndOffset by highLineTransition.animateOffset(
        transitionSpec = { tween(200) },
        label = "bigLineAnim"
    ) { if (it) highLineEnd else highLineStart }
    val higLineColorProgression by highLineTransition.animateColor(
        transitionSpec = { tween(10, if (targetState) 0 else 200) }, label = "bigLineColorAnim"
    ) {
        if (it) outlineColor else Color.Transparent
    }

    val startText = stringResource(id = R.string.cd_diffuser_control_button_fragrance_intensity)
    val defaultFragranceIntensityText = stringResource(id = R.string.intensity)
    val fragranceIntensityText = stringResource(id = data.intensity.stringResId)
    // The reveal flag survives recomposition and is cleared only by the timed effect below.
    var showFragranceIntensity by remember {
        mutableStateOf(false)
    }
    // If the button is inactive, the generic label shows. If it is active and revealOnFirstClick
    // is false, the intensity name always shows. If revealOnFirstClick is true, the name shows
    // only after the first tap has set the reveal flag.
    val text = if (!data.isInactive &&
        (!data.revealOnFirstClick || showFragranceIntensity)
    ) fragranceIntensityText
    else defaultFragranceIntensityText

    // Any change to either key cancels and restarts the effect. After a reveal it waits ten
    // seconds, then hides the name unless a load is running. When loading later turns false, the
    // effect restarts and waits another full ten seconds before hiding.
    LaunchedEffect(key1 = showFragranceIntensity, key2 = data.isLoading) {
        if (showFragranceIntensity) {
            delay(10_000L)
            if (!data.isLoading) {
                showFragranceIntensity = false
            }
        }
    }

    DiffuserControlButtonTemplate(
        modifier = modifier
            .clickable(
                onClick = {
                    if (data.revealOnFirstClick) {
                        // A tap inside the reveal window forwards to onClick. A tap outside it
                        // only opens the window.
                        if (showFragranceIntensity) {
                            data.onClick()
                        } else {
                            showFragranceIntensity = true
                        }
                    } else {
                        data.onClick()
                    }
                }
            )
            .semantics(mergeDescendants = true) {
                // With mergeDescendants the template's children are read as one accessibility node
                // carrying this description.
                contentDescription = startText
            },
        text = text,
        bayType = selectedBayType,
        enabled = data.isEnabled,
        textStyle = PuraTheme.typography.body.copy(
            color = colorResource(id = R.color.white),
            fontSize = PuraTheme.globalDimens.fontSizeBody.nonScaledSp
        )
    ) {
        Box(
            modifier = Modifier
                .size(size = dimensionResource(R.dimen.diffuser_control_btn_size))
                .drawBehind {
                    // The stroke is centred on the radius, so subtracting the border width keeps
                    // the ring inside the box.
                    drawCircle(
                        color = outlineColor,
                        radius = size.maxDimension / 2f - borderWidth,
                        style = Stroke(borderWidth)
                    )
                    // Loading in reveal mode hides every bar and shows the spinner below, whose
                    // condition mirrors this one.
                    if (!(data.isLoading && data.revealOnFirstClick)) {
                        drawLine(
                            color = outlineColor,
                            start = lowLineStart,
                            end = lowLineEnd,
                            strokeWidth = indicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                        // The medium and high bars are each drawn twice: first a full-length track
                        // at 40% alpha, then the animated bar from the transition on top.
                        drawLine(
                            color = outlineColor.copy(alpha = 0.4f),
                            start = mediumLineStart,
                            end = mediumLineEnd,
                            strokeWidth = indicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                        drawLine(
                            color = mediumLineColorProgression,
                            start = mediumLineStart,
                            end = mediumLineEndOffset,
                            strokeWidth = indicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                        drawLine(
                            color = outlineColor.copy(alpha = 0.4f),
                            start = highLineStart,
                            end = highLineEnd,
                            strokeWidth = indicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                        drawLine(
                            color = higLineColorProgression,
                            start = highLineStart,
                            end = highLineEndOffset,
                            strokeWidth = indicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // Appears only in the state where the bars above are skipped, so spinner and bars
            // never draw together.
            if (data.isLoading && data.revealOnFirstClick) {
                CircularProgressIndicator(
                    modifier = Modifier.size(size = dimensionResource(R.dimen.progress_bar_size_xxsmall)),
                    color = Color.White,
                    strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
                )
            }
        }
    }
}

/**
 * Shows a circular outline holding either a remaining-percentage text or a vial swap icon,
 * labelled with a remaining or runtime text, and every tap goes to onClick.
 */
@Composable
fun FragranceRuntimeButton(
    selectedBayType: DiffuserBayType,
    data: RuntimeButtonData,
    modifier: Modifier = Modifier,
) {
    val outlineColor = colorResource(R.color.white)
    val borderWidth = with(LocalDensity.current) {
        dimensionResource(R.dimen.diffuser_control_btn_border_width).toPx()
    }
    // Whole hours of runtime, truncated. For example, 9000 seconds gives 2. The value drives the
    // vial fill scale.
    val animatedLineProgression = data.runtimeSeconds.toDuration(DurationUnit.SECONDS).inWholeHours
    // The runtime label is built from the vial-missing flag, the raw seconds and the same
    // whole-hour count.
    val swapText = getDiffuserRuntimeLabel(
        data.isVialMissing,
        data.runtimeSeconds,
        data.runtimeSeconds.toDuration(DurationUnit.SECONDS).inWholeHours
    )

    // Percentage mode needs both the remote flag and a non-null percentage; otherwise swap mode is
    // used. The pair's second value is the AnimatedContent target, so switching modes cross-fades
    // the icon area.
    val defaultText = if (
        FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled() && data.percentageRemaining != null
        ) {
        Pair(
            first = stringResource(id = R.string.remaining),
            second = FragranceRuntimeButtonState.PERCENTAGE
        )
    } else {
        Pair(
            first = swapText,
            second = FragranceRuntimeButtonState.SWAP
        )
    }

    val startText = stringResource(id = R.string.cd_diffuser_control_button_fragrance_runtime)
    DiffuserControlButtonTemplate(
        modifier = modifier
            .clickable(
                onClick = {
                    data.onClick()
                },
            )
            .semantics(mergeDescendants = false) {
                contentDescription = startText
            },
        text = defaultText.first,
        bayType = selectedBayType,
        enabled = data.isEnabled,
        textStyle = PuraTheme.typography.body.copy(
            color = colorResource(id = R.color.white),
            fontSize = PuraTheme.globalDimens.fontSizeBody.nonScaledSp
        ),
    ) {
        Box(
            modifier = Modifier
                .size(size = dimensionResource(R.dimen.diffuser_control_btn_size))
                .drawBehind {
                    drawCircle(
                        color = outlineColor,
                        radius = size.maxDimension / 2f - borderWidth,
                        style = Stroke(borderWidth)
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // New content fades in over 300 ms after a 150 ms delay, while old content starts
            // fading out over 300 ms at once, so the two overlap for the middle 150 ms.
            AnimatedContent(
                targetState = defaultText.second,
                transitionSpec = {
                    fadeIn(
                        animationSpec = tween(300, 150), initialAlpha = 0f
                    ).togetherWith(
                        exit = fadeOut(
                            animationSpec = tween(300, 0), targetAlpha = 0f
                        )
                    )
                },
                label = "FragranceRuntimeButtonStateAnim"
            ) { targetButtonState ->
                when (targetButtonState) {
                    FragranceRuntimeButtonState.SWAP -> {
                        Image(
                            painter = painterResource(id = R.drawable.ic_vial_swap_thin),
                            contentDescription = "",
                            colorFilter = ColorFilter.tint(outlineColor)
                        )
                    }

                    // A missing vial shows the add icon with its own description; otherwise the
                    // vial is drawn with a fill scaled from the runtime hours and level count.
                    FragranceRuntimeButtonState.FRAGRANCE_LEVEL -> {
                        if (data.isVialMissing) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_vial_add_thin),
                                contentDescription = stringResource(id = R.string.cd_add_vial),
                                colorFilter = ColorFilter.tint(outlineColor)
                            )
                        } else {
                            FragranceRuntimeVialWithLevels(animatedLineProgression, data.levelCount, outlineColor)
                        }
                    }

                    FragranceRuntimeButtonState.PERCENTAGE -> {
                        Text(
                            text = data.percentageRemaining?.let {
                                // Shows the toInt() result followed by a percent sign, for example
                                // 73 becomes "73%". A null percentage shows an empty string.
                                String.format("%d%%", it.toInt())
                            } ?: "",
                            color = Color.White,
                            style = PuraTheme.typography.bodySmallButton,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Stacks a tinted vial outline and a fill image scaled vertically by runtime hours against
 * lineCount. With lineCount 8, hours 0 to 3 keep full scale, 4 and 5 give 0.6, and 6 or more give
 * 0.35. Scale changes animate over 300 ms.
 */
@Composable
private fun FragranceRuntimeVialWithLevels(
    animatedLineProgression: Long, lineCount: Int, outlineColor: Color
) {
    val vialScale = animateFloatAsState(
        targetValue = when {
            animatedLineProgression < 0.5 * lineCount -> 1.0f
            animatedLineProgression < lineCount * 0.75 -> 0.6f
            else -> 0.35f
        },
        animationSpec = tween(300, 0),
        label = "fullLevelScaleAnim"
    )

    Image(
        painter = painterResource(id = R.drawable.ic_vial_skeleton),
        contentDescription = "",
        colorFilter = ColorFilter.tint(outlineColor)
    )

    Image(
        painter = painterResource(id = R.drawable.ic_vial_level_high),
        contentDescription = "",
        modifier = Modifier.graphicsLayer {
            // A transform origin at the bottom-left keeps the fill anchored to the bottom, so a
            // lower scale lowers its top edge. translationY then shifts it down 0.3 dp.
            transformOrigin = TransformOrigin(0f, 1f)
            scaleY = vialScale.value
            translationY = 0.3f.dp.toPx()
        },
        colorFilter = ColorFilter.tint(outlineColor)
    )
}

/**
 * Cross-fades a start icon and a stop icon from isActive and hides both while a change is in
 * progress, when the progress overlay takes their place. A tap passes the current isActive to
 * onClick, so the handler knows which action was requested.
 */
@Composable
fun StartStopButton(
    selectedBayType: DiffuserBayType,
    data: StartStopButtonData,
    modifier: Modifier = Modifier
) {
    // The click lambda reads .value when the tap happens, so it sees the latest data even if the
    // clickable modifier was built in an earlier composition.
    val updatedStartStopButtonState = rememberUpdatedState(newValue = data)
    // Visible only when idle and not changing. For example, isActive false with isChangeInProgress
    // false gives alpha 1.
    val startButtonAlpha by animateFloatAsState(
        targetValue = when {
            updatedStartStopButtonState.value.isChangeInProgress ||
                    updatedStartStopButtonState.value.isActive -> 0.0f

            else -> 1.0f
        }, animationSpec = tween(300, 0), label = "Start button alpha anim"
    )

    // Visible only when active and not changing, so at most one of the two icons is opaque at a
    // time.
    val stopButtonAlpha by animateFloatAsState(
        targetValue = when {
            updatedStartStopButtonState.value.isChangeInProgress ||
                    !updatedStartStopButtonState.value.isActive -> 0.0f

            else -> 1.0f
        }, animationSpec = tween(300, 0), label = "Stop button alpha anim"
    )

    val startStopText =
        when {
            updatedStartStopButtonState.value.isActive ->
                stringResource(R.string.home_diffuser_control_stop)

            else -> stringResource(R.string.home_diffuser_control_start)
        }
    val accessibilityText =
        when {
            updatedStartStopButtonState.value.isActive ->
                stringResource(R.string.cd_diffuser_control_button_stop)

            else -> stringResource(R.string.cd_diffuser_control_button_start)
        }

    DiffuserControlButtonTemplate(
        modifier = modifier
            .clickable(
                onClick = {
                    updatedStartStopButtonState.value.onClick
                        .invoke(updatedStartStopButtonState.value.isActive)
                }
            )
            .semantics(mergeDescendants = true) {
                contentDescription = accessibilityText
            },
        text = startStopText,
        bayType = selectedBayType,
        enabled = updatedStartStopButtonState.value.isEnabled,
        textStyle = PuraTheme.typography.body.copy(
            color = colorResource(id = R.color.white),
            fontSize = PuraTheme.globalDimens.fontSizeBody.nonScaledSp
        )
    ) {
        Box(
            modifier = Modifier.size(size = dimensionResource(R.dimen.diffuser_control_btn_size)),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = when {
                    // Previews or a flag read that throws fall back to true and show the plain
                    // start icon. A false flag selects the icon with the gray background.
                    flagOrPreviewDefault(
                        { FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled() },
                        true
                    ) -> R.drawable.ic_start_button
                    else -> R.drawable.ic_start_button_with_gray_bg
                }),
                contentDescription = "",
                modifier = Modifier.alpha(alpha = startButtonAlpha)
            )
            Image(
                painter = painterResource(id = R.drawable.ic_stop_button),
                contentDescription = "",
                modifier = Modifier.alpha(alpha = stopButtonAlpha)
            )
            // Declared last in the Box, so the overlay draws above both icons.
            StartStopButtonProgress(
                isDiffuserRunning = updatedStartStopButtonState.value.isActive,
                isActionInProgress = updatedStartStopButtonState.value.isChangeInProgress
            )
        }
    }
}

/**
 * Holds two overlays whose alphas animate over 300 ms. While starting, it shows an outlined ring
 * with a faint white fill and a white spinner. While stopping, it shows a solid white disc with a
 * black spinner. Outside a change in progress, both targets are 0.
 */
@Composable
private fun StartStopButtonProgress(isDiffuserRunning: Boolean, isActionInProgress: Boolean) {
    val alphaTransitionStart = animateFloatAsState(
        targetValue = if (isActionInProgress && !isDiffuserRunning) 1f else 0f,
        animationSpec = tween(300, 0),
        label = "Button progress alpha anim start"
    )
    val alphaTransitionStop = animateFloatAsState(
        targetValue = if (isActionInProgress && isDiffuserRunning) 1f else 0f,
        animationSpec = tween(300, 0),
        label = "Button progress alpha anim stop"
    )

    // The ring's radius is one pixel less than half the smaller side, so its 2.5 px stroke stays
    // near the edge of the canvas.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .alpha(alpha = alphaTransitionStart.value),
        onDraw = {
            drawCircle(
                color = Color.White,
                radius = (size.minDimension / 2f - 1),
                center = Offset(size.width / 2f, size.height / 2f),
                style = Stroke(width = 2.5f)
            )
            drawCircle(
                color = Color.White.copy(alpha = 0.2f),
                radius = size.minDimension / 2f,
            )
        },
    )
    CircularProgressIndicator(
        modifier = Modifier
            .size(size = dimensionResource(R.dimen.progress_bar_size_xxsmall))
            .alpha(alphaTransitionStart.value),
        color = Color.White,
        strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
    )
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .alpha(alpha = alphaTransitionStop.value),
        onDraw = {
            drawCircle(
                color = Color.White, radius = size.minDimension / 2f
            )
        },
    )
    CircularProgressIndicator(
        modifier = Modifier
            .size(size = dimensionResource(R.dimen.progress_bar_size_xxsmall))
            .alpha(alphaTransitionStop.value),
        color = Color.Black,
        strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
    )
}

/**
 * Shows the timer icon inside an outline. While a timer runs for the selected bay, the outline is
 * replaced by a dotted progress ring and the label by the remaining hours and minutes.
 */
@Composable
fun TimerButton(
    selectedBayType: DiffuserBayType,
    data: TimerButtonData,
    modifier: Modifier = Modifier
) {
    val outlineColor = colorResource(R.color.white)
    val borderWidth = with(LocalDensity.current) {
        dimensionResource(R.dimen.diffuser_control_btn_border_width).toPx()
    }
    val timerDotRadius = dimensionResource(R.dimen.diffuser_control_timer_btn_dot_radius)
    val timerButtonSize = dimensionResource(R.dimen.diffuser_control_btn_size)
    val defaultButtonTextPadding = PuraTheme.globalDimens.paddingSmall

    // The total duration is endTime minus startTime. The preview passes epoch seconds, for example
    // start 45 minutes ago and end in 60 minutes gives 6300.
    val updatedTimerState = rememberTimerState(data.endTime - data.startTime, data.endTime)

    val genericTimerButtonText = stringResource(id = R.string.home_diffuser_control_timer_label)
    // This state is recreated with the generic label whenever startTime changes, and the effect
    // below overwrites it.
    val runningTimerButtonTextState = remember(data.startTime) {
        mutableStateOf(
            genericTimerButtonText
        )
    }

    val tillMinuteTimerButtonTextAccessibility = stringResource(
        id = R.string.diffuser_status_timer_less_than_minute_short
    )
    val context = LocalContext.current
    // Computes the label when launched and again whenever updatedTimerState no longer equals the
    // previous key. Cases are checked in order: with the immersive flag, another bay gives the
    // generic label; no remaining time gives the generic label; zero hours and zero minutes gives
    // the under-a-minute text; otherwise the formatted string gets hours and minutes, for example
    // 1 and 5.
    LaunchedEffect(key1 = updatedTimerState) {
        runningTimerButtonTextState.value =
            when {
                FeatureFlags.Remote.isImmersiveExperienceEnabled() &&
                        selectedBayType != data.bayType -> genericTimerButtonText

                updatedTimerState.remainingTime <= 0L -> genericTimerButtonText
                updatedTimerState.hours == 0 && updatedTimerState.minutes == 0 ->
                    tillMinuteTimerButtonTextAccessibility

                else -> {
                    String.format(
                        Locale.getDefault(),
                        context.getString(R.string.home_diffuser_control_timer_time),
                        updatedTimerState.hours,
                        updatedTimerState.minutes
                    )
                }
            }
    }

    // True only when time remains and the data's bay equals the selected bay. The remember is
    // re-keyed on remainingTime and data.bayType.
    val isTimerActive = remember(updatedTimerState.remainingTime, data.bayType) {
        derivedStateOf {
            updatedTimerState.remainingTime > 0L &&
                    data.bayType == selectedBayType
        }
    }

    // While the timer is active, the template's spacer shrinks by 1.5 dot radii. For example, 8 dp
    // padding with a 4 dp dot gives 8 − 6 = 2 dp; otherwise it stays at 8 dp.
    val timerButtonOffset = remember(isTimerActive.value) {
        mutableStateOf(
            when {
                isTimerActive.value -> defaultButtonTextPadding.value - (timerDotRadius.value * 1.5f)
                else -> defaultButtonTextPadding.value
            }.dp
        )
    }

    val startText =
        stringResource(id = R.string.cd_diffuser_control_button_timer)
    DiffuserControlButtonTemplate(
        modifier = modifier
            .clickable(
                onClick = {
                    data.onClick()
                }
            )
            .semantics(mergeDescendants = true) {
                contentDescription = startText
            },
        text = runningTimerButtonTextState.value,
        bayType = selectedBayType,
        enabled = data.isEnabled,
        textStyle = PuraTheme.typography.body.copy(
            color = colorResource(id = R.color.white),
            fontSize = PuraTheme.globalDimens.fontSizeBody.nonScaledSp
        ),
        spacerHeight = timerButtonOffset.value,
    ) {
        Box(
            modifier = Modifier
                .sizeIn(
                    minWidth = timerButtonSize,
                    minHeight = timerButtonSize
                )
                .drawBehind {
                    // The plain outline is drawn only while the timer is inactive. Its radius
                    // subtracts the larger of the border width and the dot radius, so with a 6 px
                    // dot and a 1.5 px border it sits 6 px in.
                    if (!isTimerActive.value) {
                        drawCircle(
                            color = outlineColor,
                            radius = size.maxDimension / 2f - max(
                                borderWidth,
                                timerDotRadius.toPx()
                            ),
                            style = Stroke(borderWidth)
                        )
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            if (isTimerActive.value) {
                // The dotted ring draws every dot at 40% alpha and the progress dots at full
                // alpha, with the dot spacing fixed at 10.
                CircularDottedProgressIndicator(
                    progress = updatedTimerState.progress,
                    circleColor = outlineColor.copy(alpha = 0.4f),
                    progressColor = outlineColor,
                    dotRadius = timerDotRadius,
                    dotSpacing = 10f
                )
            }

            Image(
                painter = painterResource(id = R.drawable.ic_status_timer),
                contentDescription = "",
                modifier = Modifier
                    .size(size = dimensionResource(R.dimen.diffuser_control_timer_btn_timer_icon_size)),
                colorFilter = ColorFilter.tint(color = outlineColor)
            )
        }
    }
}

// Reads the flag outside of previews, falling back to the given default in previews or when reading fails
@Composable
private fun <T> flagOrPreviewDefault(flag: () -> T, previewDefault: T): T {
    if (LocalInspectionMode.current) {
        return previewDefault
    }
    return runCatching { flag() }.getOrDefault(previewDefault)
}

/**
 * Stacks the sample buttons in one scrolling column: the runtime button over a gauge, the
 * intensity button, the full row on a translucent background, then the timer, start/stop and
 * runtime previews.
 */
@Composable
@Preview(backgroundColor = 0xFFFFFFFF, showBackground = true)
private fun DiffuserControlButtonsPreview() {
    PuraTheme {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                DiffuserControlRuntimeWithGauge(
                    modifier = Modifier.padding(16.dp),
                    glideUsed = 60L,
                    runtimeButton = {
                        FragranceRuntimeButtonPreview()
                    }
                )
            }

            item {
                IntensityButtonPreview()
            }

            item {
                FragranceControlButtons(
                    selectedBayType = DiffuserBayType.FIRST_BAY,
                    runtimeButtonData = RuntimeButtonData.preview,
                    intensityButtonData = IntensityButtonData.preview,
                    timerButtonData = TimerButtonData.preview,
                    startStopButtonData = StartStopButtonData(isActive = true, isEnabled = true, isChangeInProgress = false) {},
                    outlineColor = Color.White.copy(alpha = 0.4f),
                    modifier = Modifier.padding(16.dp),
                )
            }

            item {
                TimerButtonPreview()
            }

            item {
                StartStopButtonPreview()
            }

            item {
                FragranceRuntimeButtonPreview()
            }
        }
    }
}

/**
 * Places a runtime button above a gauge outline, centred horizontally, with a small themed gap
 * between them.
 */
@Composable
private fun DiffuserControlRuntimeWithGauge(
    modifier: Modifier = Modifier,
    glideUsed: Long,
    runtimeButton: @Composable () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        runtimeButton()
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))
        GaugeOutline(glideUsed)
    }
}

/**
 * Renders an active start/stop button and a timer button with its second sample data inside one
 * list item.
 */
@Composable
@Preview(showBackground = true)
private fun StartStopButtonPreview() = PuraTheme {
    LazyColumn(modifier = Modifier.padding(20.dp)) {
        item {
            StartStopButton(
                selectedBayType = DiffuserBayType.FIRST_BAY,
                data = StartStopButtonData(isActive = true, isEnabled = true, isChangeInProgress = false) {},
            )
            TimerButton(
                selectedBayType = DiffuserBayType.FIRST_BAY,
                data = TimerButtonData.preview2,
            )
        }
    }
}

@Composable
@Preview(showBackground = true)
private fun TimerButtonPreview() {
    // Epoch seconds: the start is 2700 s earlier and the end 3600 s later, so the timer shows one
    // hour left of a 6300 s total for the selected first bay.
    val currentTime =
        System.currentTimeMillis().div(1000)
    PuraTheme {
        TimerButton(
            selectedBayType = DiffuserBayType.FIRST_BAY,
            data = TimerButtonData(
                currentTime.minus(45.times(60)),
                currentTime.plus(60.times(60)),
                true,
                DiffuserBayType.FIRST_BAY
            ) {}
        )
    }
}

/**
 * Renders the intensity button with its sample data while the second bay is selected.
 */
@Composable
@Preview(showBackground = true)
private fun IntensityButtonPreview() {
    PuraTheme {
        FragranceIntensityButton(
            selectedBayType = DiffuserBayType.SECOND_BAY,
            data = IntensityButtonData.preview,
            modifier = Modifier.padding(16.dp)
        )
    }
}

/**
 * Renders the runtime button alone with its sample data, using the theme's medium padding.
 */
@Composable
@Preview(showBackground = true)
private fun FragranceRuntimeButtonPreview() {
    PuraTheme {
        FragranceRuntimeButton(
            selectedBayType = DiffuserBayType.FIRST_BAY,
            data = RuntimeButtonData.preview,
            modifier = Modifier.padding(PuraTheme.globalDimens.paddingMedium)
        )
    }
}
