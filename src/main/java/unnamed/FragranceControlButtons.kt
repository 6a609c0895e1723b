/*
 * Draws a row of four round diffuser control buttons and wires each one to its own data holder's
 * click handler. The four buttons cover runtime or vial level, intensity, timer, and start/stop.
 * Each button passes a label and an icon or canvas drawing to DiffuserControlButton. The little
 * local state kept here is a remembered confirmation flag, the timer text and a set of animated
 * colors, offsets and alphas. Remote feature flags choose between the runtime button's layouts.
 * Transitions and animateFloatAsState make changes in the data fade, grow or shrink instead of
 * jumping.
 */
package unnamed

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
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.LowFragranceExperiment
import com.daldevio.base.utility.LowFragranceExperimentConfig

import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

import java.util.Locale

/**
 * Places the four buttons left to right inside one rounded, tinted box, and gives each the same
 * selected bay type. The spacing is SpaceBetween, so any spare width goes between the buttons
 * rather than around them.
 */
@Composable
fun FragranceControlButtons(
    selectedBayType: DiffuserBayType,
    runtimeButtonData: RuntimeButtonData,
    intensityButtonData: IntensityButtonData,
    timerButtonData: TimerButtonData,
    startStopButtonData: StartStopButtonData,
    modifier: Modifier = Modifier,
    backgroundColor: Color = colorResource(R.color.black_alpha_25)
) {
    // IntrinsicSize.Max sizes the box to the tallest child's intrinsic height, so buttons with
    // taller text or a gauge set the height of the whole bar.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(AppTheme.dimensions.cornerRadius))
            .background(backgroundColor)
            .height(IntrinsicSize.Max)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppTheme.dimensions.buttonsPadding),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            FragranceRuntimeButton(selectedBayType, runtimeButtonData)
            FragranceIntensityButton(selectedBayType, intensityButtonData)
            TimerButton(selectedBayType, timerButtonData)
            StartStopButton(selectedBayType, startStopButtonData)
        }
    }
}

/**
 * Draws a ring holding three vertical bars of growing height. The first bar is always solid. The
 * medium and big bars are drawn as faint tracks with an animated solid segment on top, which grows
 * once the intensity reaches that level. With requiresConfirmation set, the first tap only reveals
 * the current level, and a later tap calls data.onClick.
 */
@Composable
private fun FragranceIntensityButton(
    selectedBayType: DiffuserBayType,
    data: IntensityButtonData) {
    val borderColor = colorResource(R.color.white)
    // Canvas drawing in drawBehind works in pixels, so the dimension resources are converted with
    // the current density here.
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
    // All bars share the same bottom y, indicatorOffset + indicatorHeight. With offset 10 and
    // height 20, the short bar runs from (10,30) up to (10,20), which is half the height.
    val (smallLineStart, smallLineEnd) = remember {
        Offset(indicatorOffset, indicatorOffset + indicatorHeight) to
            Offset(indicatorOffset, indicatorHeight / 2 + indicatorOffset)
    }
    // The medium bar sits at x = height/2 + offset and rises to three quarters of the height. With
    // offset 10 and height 20 it runs from (20,30) to (20,15).
    val (mediumLineStart, mediumLineEnd) = remember {
        val x = indicatorHeight / 2 + indicatorOffset
        Offset(x, indicatorOffset + indicatorHeight) to Offset(x, indicatorHeight / 4f + indicatorOffset)
    }
    // Offset(x, x) works as the start point because x equals offset + height, which is also the
    // shared bottom y. With offset 10 and height 20 the bar runs from (30,30) to (30,10), the full
    // height.
    val (bigLineStart, bigLineEnd) = remember {
        val x = indicatorHeight + indicatorOffset
        Offset(x, x) to Offset(x, indicatorOffset)
    }

    // Ordinal 0 lights only the short bar, 1 adds the medium bar, and 2 adds both. An inactive
    // button shows only the short bar whatever its intensity.
    val showMediumLine = data.intensity.ordinal >= 1 && !data.isInactive
    val showBigLine = data.intensity.ordinal == 2 && !data.isInactive

    // When a bar is hidden, its end point animates back to its start point, so it shrinks to zero
    // length at the bottom while its color fades to transparent. Showing it reverses both
    // animations.
    val mediumLineTransition = updateTransition(showMediumLine, label = "mediumLineAnimTransition")
    val mediumLineEndAnim by mediumLineTransition.animateOffset(label = "mediumLineEndOffsetAnim") {
        if (it) mediumLineEnd else mediumLineStart
    }
    val mediumLineColorAnim by mediumLineTransition.animateColor(label = "mediumLineColorAnim") {
        if (it) borderColor else Color.Transparent
    }
    val bigLineTransition = updateTransition(showBigLine, label = "bigLineAnimTransition")
    val bigLineEndAnim by bigLineTransition.animateOffset(label = "bigLineAnim") {
        if (it) bigLineEnd else bigLineStart
    }
    val bigLineColorAnim by bigLineTransition.animateColor(label = "bigLineColorAnim") {
        if (it) borderColor else Color.Transparent
    }

    val description = stringResource(R.string.cd_diffuser_control_button_fragrance_intensity)
    // The generic label stays unless the button is active and either needs no confirmation or has
    // already had its first tap. In that case the name of the current intensity replaces it.
    var buttonText = stringResource(R.string.intensity)
    val intensityText = stringResource(data.intensity.stringResId)
    // This flag is not keyed on data, so it survives recompositions with new data until the
    // timeout below clears it.
    var isButtonPressed by remember { mutableStateOf(false) }
    if (!data.isInactive && (!data.requiresConfirmation || isButtonPressed)) {
        buttonText = intensityText
    }

    // Falls back to the label 10 seconds after the first tap unless a change is running
    LaunchedEffect(isButtonPressed, data.isChangeInProgress) {
        // The effect restarts whenever either key changes, which cancels the pending delay. If a
        // change finishes, isChangeInProgress turning false restarts a fresh 10 second wait before
        // the label returns.
        if (!isButtonPressed) {
            return@LaunchedEffect
        }
        // 10000 ms, the reveal window after the first tap.
        delay(10000)
        if (!data.isChangeInProgress) {
            isButtonPressed = false
        }
    }

    // First tap reveals the intensity, the next one triggers the action
    val onConfirmingClick = {
        if (isButtonPressed) {
            // The flag stays true here, so every further tap inside the window calls onClick
            // directly.
            data.onClick()
        } else {
            isButtonPressed = true
        }
    }
    val onDirectClick = {
        data.onClick()
    }

    // mergeDescendants makes accessibility services read the whole button, text and drawing
    // together, under one description.
    DiffuserControlButton(
        text = buttonText,
        modifier = Modifier
            .clickable(onClick = if (data.requiresConfirmation) onConfirmingClick else onDirectClick)
            .semantics(mergeDescendants = true) {
                contentDescription = description
            },
        selectedBayType = selectedBayType,
        isEnabled = data.isEnabled
    ) {
        Box(
            modifier = Modifier
                .size(dimensionResource(R.dimen.diffuser_control_btn_size))
                .drawBehind {
                    // The stroke is centred on the radius, so taking the full border width off
                    // half the larger side keeps the ring inside the box with half a border width
                    // to spare.
                    drawCircle(
                        color = borderColor,
                        radius = size.maxDimension / 2f - borderWidth,
                        style = Stroke(borderWidth)
                    )
                    drawLine(borderColor, smallLineStart, smallLineEnd, indicatorStrokeWidth, StrokeCap.Round)
                    // Draw order matters: each faint 0.4 alpha track is painted first, and the
                    // animated solid segment on the same start point is painted over it.
                    drawLine(
                        borderColor.copy(alpha = 0.4f), mediumLineStart, mediumLineEnd,
                        indicatorStrokeWidth, StrokeCap.Round
                    )
                    drawLine(
                        mediumLineColorAnim, mediumLineStart, mediumLineEndAnim,
                        indicatorStrokeWidth, StrokeCap.Round
                    )
                    drawLine(
                        borderColor.copy(alpha = 0.4f), bigLineStart, bigLineEnd,
                        indicatorStrokeWidth, StrokeCap.Round
                    )
                    drawLine(bigLineColorAnim, bigLineStart, bigLineEndAnim, indicatorStrokeWidth, StrokeCap.Round)
                }
        )
    }
}

/**
 * Shows either a vial icon with a level or a swap-style vial icon, chosen by a remote flag, under
 * a text label. In the gauge experiment variant it shows the same icon with a gauge below it
 * instead of the standard button.
 */
@Composable
fun FragranceRuntimeButton(
    selectedBayType: DiffuserBayType,
    data: RuntimeButtonData,
) {
    val borderColor = colorResource(R.color.white)
    val textColor = getFragranceRuntimeTextColor(data)
    val borderWidth = with(LocalDensity.current) {
        dimensionResource(R.dimen.diffuser_control_btn_border_width).toPx()
    }
    // Converts runtimeSeconds to a whole-second Long, the type the vial-level and gauge paths
    // take.
    val runtimeSeconds = data.runtimeSeconds.toDuration(DurationUnit.SECONDS).inWholeSeconds
    // This text is used only as the label when the M3 changes flag is off.
    val runtimeText = fragranceRuntimeText(
        data.isVialLow,
        data.runtimeSeconds,
        data.runtimeSeconds.toDuration(DurationUnit.SECONDS).inWholeSeconds
    )
    // With the flag on, the label depends on isVialLow and the icon shows the fill level. With the
    // flag off, the runtime text is paired with the skeleton icon. The same flag is read again
    // further down to pick the layout.
    val (buttonText, contentState) = if (FeatureFlags.Remote.isFueM3ChangesEnabled()) {
        val label = if (data.isVialLow) {
            stringResource(R.string.add_vial)
        } else {
            stringResource(R.string.usage)
        }
        label to RuntimeButtonContent.FRAGRANCE_LEVEL
    } else {
        runtimeText to RuntimeButtonContent.SWAP
    }
    val description = stringResource(R.string.cd_diffuser_control_button_fragrance_runtime)

    // One content lambda is shared by the gauge layout and the standard button, so both show the
    // same ring and animated icon.
    val content: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(dimensionResource(R.dimen.diffuser_control_btn_size))
                .drawBehind {
                    drawCircle(
                        color = borderColor,
                        radius = size.maxDimension / 2f - borderWidth,
                        style = Stroke(borderWidth)
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // The new icon fades in from 150 ms to 450 ms while the old one fades out from 0 to
            // 300 ms, so the two overlap for 150 ms.
            AnimatedContent(
                targetState = contentState,
                transitionSpec = {
                    fadeIn(tween(300, 150)) togetherWith fadeOut(tween(300))
                },
                label = "FragranceRuntimeButtonStateAnim"
            ) { state ->
                when (state) {
                    RuntimeButtonContent.FRAGRANCE_LEVEL ->
                        FragranceRuntimeVialWithLevels(runtimeSeconds, data.maxRuntimeSeconds, borderColor)
                    RuntimeButtonContent.SWAP ->
                        Image(
                            painter = painterResource(R.drawable.ic_vial_skeleton),
                            contentDescription = "",
                            colorFilter = ColorFilter.tint(borderColor)
                        )
                }
            }
        }
    }

    // The gauge layout is used only when the M3 flag is off and the experiment variant is GAUGE.
    // It receives only the click handler and the content, with no label, description, enabled
    // state or text color.
    if (!FeatureFlags.Remote.isFueM3ChangesEnabled() &&
        FeatureFlags.Remote.getLowFragranceExperimentVariant == LowFragranceExperiment.GAUGE) {
        DiffuserControlRuntimeWithGauge(
            modifier = Modifier.clickable(onClick = data.onClick),
            runtimeSeconds = data.runtimeSeconds.toDuration(DurationUnit.SECONDS).inWholeSeconds,
            content = content
        )
    } else {
        DiffuserControlButton(
            text = buttonText,
            modifier = Modifier
                .clickable(onClick = data.onClick)
                .semantics {
                    contentDescription = description
                },
            selectedBayType = selectedBayType,
            isEnabled = data.isEnabled,
            textColor = textColor,
            content = content
        )
    }
}

/**
 * Stacks the button content, a spacer and a FragranceRuntimeGauge fed with the same whole-second
 * runtime, all centred horizontally. The modifier, including any click handler, applies to the
 * whole column.
 */
@Composable
fun DiffuserControlRuntimeWithGauge(
    modifier: Modifier = Modifier,
    runtimeSeconds: Long,
    content: @Composable () -> Unit
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        content()
        Spacer(Modifier.height(AppTheme.dimensions.gaugeSpacing))
        FragranceRuntimeGauge(runtimeSeconds)
    }
}

/**
 * In the CONTROL variant the text color is always Unspecified, which leaves the choice to
 * DiffuserControlButton. In other variants the error color is used only when the whole seconds are
 * above the last value of FRAGRANCE_LOW_RANGE.
 */
@Composable
fun getFragranceRuntimeTextColor(data: RuntimeButtonData): Color {
    if (FeatureFlags.Remote.getLowFragranceExperimentVariant == LowFragranceExperiment.CONTROL) {
        return Color.Unspecified
    }
    if (data.runtimeSeconds.toDuration(DurationUnit.SECONDS).inWholeSeconds >
        LowFragranceExperimentConfig.FRAGRANCE_LOW_RANGE.last) {
        return colorResource(R.color.system_error)
    }
    return Color.Unspecified
}

/**
 * Stacks a tinted vial outline and a tinted level image, then scales the level vertically in three
 * steps from the ratio of runtimeSeconds to maxRuntimeSeconds.
 */
@Composable
private fun FragranceRuntimeVialWithLevels(
    runtimeSeconds: Long,
    maxRuntimeSeconds: Int,
    vialColor: Color)
{
    // With a max of 3600, a runtime of 1000 gives 1, 2000 gives 0.6 and 3000 gives 0.35. A max of
    // 0 with a non-negative runtime fails both comparisons and gives 0.35.
    val fullScaleAnim by animateFloatAsState(
        targetValue = when {
            runtimeSeconds < 0.5 * maxRuntimeSeconds -> 1f
            runtimeSeconds < maxRuntimeSeconds * 0.75 -> 0.6f
            else -> 0.35f
        },
        animationSpec = tween(300),
        label = "fullLevelScaleAnim"
    )
    Image(
        painter = painterResource(R.drawable.ic_vial_skeleton),
        contentDescription = "",
        colorFilter = ColorFilter.tint(vialColor)
    )
    Image(
        painter = painterResource(R.drawable.ic_vial_level_high),
        contentDescription = "",
        modifier = Modifier.graphicsLayer {
            // Scale the level from the bottom of the vial
            transformOrigin = TransformOrigin(0f, 1f)
            scaleY = fullScaleAnim
            // Shifts the level down by 0.3 dp, converted to pixels inside the graphics layer's
            // density scope.
            translationY = 0.3.dp.toPx()
        },
        colorFilter = ColorFilter.tint(vialColor)
    )
}

/**
 * Shows the timer icon inside a ring. The label is the timer label when the timer is idle, and a
 * short remaining-time text while it runs. The ring becomes a progress indicator while time
 * remains.
 */
@Composable
fun TimerButton(
    selectedBayType: DiffuserBayType,
    data: TimerButtonData)
{
    val borderColor = colorResource(R.color.white)
    val borderWidth = with(LocalDensity.current) {
        dimensionResource(R.dimen.diffuser_control_btn_border_width).toPx()
    }
    val dotRadius = dimensionResource(R.dimen.diffuser_control_timer_btn_dot_radius)
    val buttonSize = dimensionResource(R.dimen.diffuser_control_btn_size)
    val textPadding = AppTheme.dimensions.timerTextPadding
    // The timer button reads remainingSeconds, hours, minutes and progress from this state, which
    // is rebuilt from the duration and end time.
    val timerState = rememberTimerState(data.timerDuration, data.timerEndTime)
    val defaultText = stringResource(R.string.home_diffuser_control_timer_label)
    // Keyed on timerEndTime, so a new end time resets the text to the default label until the
    // effect below recomputes it.
    var timerText by remember(data.timerEndTime) {
        mutableStateOf(defaultText)
    }
    val lessThanAMinute = stringResource(R.string.diffuser_status_timer_less_than_minute_short)
    val context = LocalContext.current
    // Re-runs whenever the timerState instance changes. Zero or negative remaining seconds show
    // the default label. Zero hours and zero minutes show the less-than-a-minute text. Otherwise
    // hours and minutes are formatted with the device locale.
    LaunchedEffect(timerState) {
        timerText = when {
            timerState.remainingSeconds <= 0L -> defaultText
            timerState.hours == 0 && timerState.minutes == 0 -> lessThanAMinute
            else -> String.format(
                Locale.getDefault(),
                context.getString(R.string.home_diffuser_control_timer_time),
                timerState.hours,
                timerState.minutes
            )
        }
    }

    // True only while remainingSeconds is above zero. It drives both the padding and which ring is
    // drawn.
    val isTimerRunning by remember(timerState.remainingSeconds) {
        derivedStateOf { timerState.remainingSeconds > 0L }
    }
    // Leaves room for the progress ring while the timer runs
    val buttonTextPadding by remember(isTimerRunning) {
        // With a textPadding of 8 dp and a dot radius of 2 dp, the running padding is 8 - 3 = 5
        // dp.
        mutableStateOf(if (isTimerRunning) textPadding - (1.5f * dotRadius) else textPadding)
    }
    val description = stringResource(R.string.cd_diffuser_control_button_timer)

    DiffuserControlButton(
        text = timerText,
        modifier = Modifier
            .clickable(onClick = data.onClick)
            .semantics(mergeDescendants = true) {
                contentDescription = description
            },
        selectedBayType = selectedBayType,
        textPadding = buttonTextPadding,
        isEnabled = data.isEnabled
    ) {
        Box(
            modifier = Modifier
                .sizeIn(minWidth = buttonSize, minHeight = buttonSize)
                .drawBehind {
                    // The plain ring is drawn only when no timer runs. Its inset uses the larger
                    // of the border width and the dot radius.
                    if (!isTimerRunning) {
                        drawCircle(
                            color = borderColor,
                            radius = size.maxDimension / 2f - max(borderWidth, dotRadius.toPx()),
                            style = Stroke(borderWidth)
                        )
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            if (isTimerRunning) {
                // While running, the progress indicator replaces the plain ring. Its stroke width
                // equals the dot radius.
                TimerProgressIndicator(
                    progress = timerState.progress,
                    trackColor = borderColor.copy(alpha = 0.4f),
                    color = borderColor,
                    strokeWidth = dotRadius,
                    gapSize = 10f
                )
            }
            // The icon is drawn last, so it sits on top in both states.
            Image(
                painter = painterResource(R.drawable.ic_status_timer),
                contentDescription = "",
                modifier = Modifier.size(dimensionResource(R.dimen.diffuser_control_timer_btn_timer_icon_size)),
                colorFilter = ColorFilter.tint(borderColor)
            )
        }
    }
}

/**
 * Cross-fades between start and stop icons and overlays progress visuals during a change. The
 * click handler receives the current isRunning, so the caller knows which action the tap means.
 */
@Composable
fun StartStopButton(
    selectedBayType: DiffuserBayType,
    data: StartStopButtonData)
{
    // rememberUpdatedState lets the click lambda read the latest data at tap time rather than the
    // data captured when the modifier was built.
    val buttonData by rememberUpdatedState(data)
    // Three visual states result. Idle and stopped shows the start icon, idle and running shows
    // the stop icon, and a change in progress fades both icons out in favour of the progress
    // overlay.
    val startAlpha by animateFloatAsState(
        targetValue = if (!buttonData.isChangeInProgress && !buttonData.isRunning) 1f else 0f,
        animationSpec = tween(300),
        label = "Start button alpha anim"
    )
    val stopAlpha by animateFloatAsState(
        targetValue = if (!buttonData.isChangeInProgress && buttonData.isRunning) 1f else 0f,
        animationSpec = tween(300),
        label = "Stop button alpha anim"
    )
    val buttonText = if (buttonData.isRunning) {
        stringResource(R.string.home_diffuser_control_stop)
    } else {
        stringResource(R.string.home_diffuser_control_start)
    }
    val description = if (buttonData.isRunning) {
        stringResource(R.string.cd_diffuser_control_button_stop)
    } else {
        stringResource(R.string.cd_diffuser_control_button_start)
    }
    DiffuserControlButton(
        text = buttonText,
        modifier = Modifier
            .clickable { buttonData.onClick(buttonData.isRunning) }
            .semantics(mergeDescendants = true) {
                contentDescription = description
            },
        selectedBayType = selectedBayType,
        isEnabled = buttonData.isEnabled
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(dimensionResource(R.dimen.diffuser_control_btn_size))
        ) {
            Image(
                painter = painterResource(R.drawable.ic_start_button),
                contentDescription = "",
                modifier = Modifier.alpha(startAlpha)
            )
            Image(
                painter = painterResource(R.drawable.ic_stop_button),
                contentDescription = "",
                modifier = Modifier.alpha(stopAlpha)
            )
            // Drawn after the icons, so the progress overlay paints over them.
            StartStopButtonProgress(buttonData.isRunning, buttonData.isChangeInProgress)
        }
    }
}

/**
 * Holds two overlays, each faded by its own alpha. The starting overlay, for a change while not
 * running, is a thin white ring over a faint white fill with a white spinner. The stopping
 * overlay, for a change while running, is a solid white disc with a black spinner. With no change
 * in progress both alphas go to 0.
 */
@Composable
private fun StartStopButtonProgress(isRunning: Boolean,
                                    isChangeInProgress: Boolean) {
    val startingAlphaState by animateFloatAsState(
        targetValue = if (isChangeInProgress && !isRunning) 1f else 0f,
        animationSpec = tween(300),
        label = "Button progress alpha anim start"
    )
    val stoppingAlphaState by animateFloatAsState(
        targetValue = if (isChangeInProgress && isRunning) 1f else 0f,
        animationSpec = tween(300),
        label = "Button progress alpha anim stop"
    )
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .alpha(startingAlphaState)
    ) {
        // The radius is inset by 1 px so the 2.5 px stroke stays close to the edge of the canvas,
        // which fills the parent box.
        drawCircle(
            color = Color.White,
            radius = size.minDimension / 2f - 1,
            center = Offset(size.width / 2, size.height / 2),
            style = Stroke(2.5f)
        )
        drawCircle(color = Color.White.copy(alpha = 0.2f), radius = size.minDimension / 2f)
    }
    CircularProgressIndicator(
        modifier = Modifier
            .size(dimensionResource(R.dimen.progress_bar_size_xxsmall))
            .alpha(startingAlphaState),
        color = Color.White,
        strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
    )
    // The solid white disc gives the black spinner below enough contrast to be seen.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .alpha(stoppingAlphaState)
    ) {
        drawCircle(color = Color.White, radius = size.minDimension / 2f)
    }
    CircularProgressIndicator(
        modifier = Modifier
            .size(dimensionResource(R.dimen.progress_bar_size_xxsmall))
            .alpha(stoppingAlphaState),
        color = Color.Black,
        strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
    )
}
