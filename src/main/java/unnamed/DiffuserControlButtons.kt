/*
 * Renders a car diffuser's control card: a rounded, translucent row holding three equal-width
 * round buttons for cartridge runtime, fan intensity and Bluetooth connection. Each button builds
 * its label, icon and text style from its data class and passes them to
 * DiffuserControlButtonTemplate, drawing its own circular artwork in the template's trailing
 * content lambda. DiffuserControlButtonsCardCar decides which buttons are dimmed. A disabled card
 * dims the runtime and intensity buttons, and a selected runtime dims intensity and switches the
 * runtime button to its insert-cartridge state. Taps leave through each data class's onClick;
 * connection taps go through a debouncer and pass only when the connection status is settled.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.base.R
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.designsystem.components.DiffuserControlButtonTemplate
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.bleapi.car.utility.getBLECarDiffuserFanIntensityName
import kotlin.math.max

@Composable
fun DiffuserConnectionButtonCar(
    data: DiffuserConnectionButtonData,
    modifier: Modifier = Modifier
) {
    // Remembered so the same debouncer instance sees every tap across recompositions; connection
    // taps reach data.onClick only through it.
    val clickDebouncer = rememberClickDebouncer()

    // True only for the two settled states, so taps during CONNECTING or DISCONNECTING are dropped
    // by the click handler below.
    val isConnected = (data.status == BLECarDiffuserConnectionButtonCarStatusType.CONNECTED) ||
        (data.status == BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)

    val activeColor = colorResource(R.color.white)
    // Converted to pixels here because the drawBehind lambda below runs in a DrawScope, which
    // works in pixels and cannot call the composable dimensionResource.
    val borderWidth = with(LocalDensity.current) {
        dimensionResource(R.dimen.car_diffuser_control_btn_border_width).toPx()
    }

    // Resolve all UI properties in Composable context
    val connected = stringResource(R.string.car_diffuser_connected)
    val disconnected = stringResource(R.string.car_diffuser_disconnected)
    val connecting = stringResource(R.string.car_diffuser_connecting)
    val iconConnected = painterResource(R.drawable.ic_bluetooth_connected)
    val iconDisconnect = painterResource(R.drawable.ic_bluetooth_disconnected)
    val imageTintColorWhite = colorResource(R.color.white)
    val imageTintColorBlack = colorResource(R.color.black)

    // Keyed only on status, so the triple is rebuilt when the status changes. CONNECTED gets a
    // white icon on the bare ring, DISCONNECTED a black icon on the filled white disc drawn below,
    // and both transitional states get no icon, which switches on the spinner; DISCONNECTING keeps
    // the connected label.
    val (text, iconPainter, imageTint) = remember(data.status) {
        when (data.status) {

            BLECarDiffuserConnectionButtonCarStatusType.CONNECTED -> Triple(
                connected,
                iconConnected,
                imageTintColorWhite
            )

            BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED -> Triple(
                disconnected,
                iconDisconnect,
                imageTintColorBlack
            )

            BLECarDiffuserConnectionButtonCarStatusType.CONNECTING -> Triple(
                connecting,
                null,
                imageTintColorBlack
            )

            BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTING -> Triple(
                connected,
                null,
                imageTintColorBlack
            )
        }
    }

    val textStyle = PuraTheme.typography.bodySmall.copy(
        color = colorResource(R.color.white),
        fontSize = fontDimenResource(R.dimen.car_diffuser_control_button_label_text_size)
    )

    // The clickable is chained onto the caller's modifier, and the trailing lambda supplies the
    // circular graphic shown with the label.
    DiffuserControlButtonTemplate(
        type = DiffuserType.CAR,
        text = text,
        modifier = modifier
            .clickable(
                onClick = {
                    if (isConnected) {
                        clickDebouncer.debounce(data.onClick)
                    }
                }
            ),
        bayType = null,
        textStyle = textStyle
    ) {

        val buttonSize = dimensionResource(R.dimen.diffuser_control_btn_size)

        Box(
            modifier = Modifier
                .size(buttonSize)
                .drawBehind {

                    // The ring's radius is inset by borderWidth, and a stroke is centred on its
                    // path, so the outer edge lies borderWidth/2 inside the box. E.g. a 48 px box
                    // with a 2 px border gives radius 22, painting from 21 to 23 px out from the
                    // centre.
                    drawCircle(
                        color = activeColor,
                        radius = size.minDimension / 2 - borderWidth,
                        style = Stroke(width = borderWidth)
                    )

                    // Every status other than CONNECTED fills the whole circle in white over the
                    // ring, which is why those states use a black tint for the icon or spinner.
                    if (data.status != BLECarDiffuserConnectionButtonCarStatusType.CONNECTED) {
                        drawCircle(
                            color = activeColor,
                            radius = size.minDimension / 2,
                            style = Fill
                        )
                    }
                },
            contentAlignment = Alignment.Center
        ) {

            iconPainter?.let {

                Image(
                    painter = it,
                    contentDescription = "",
                    colorFilter = ColorFilter.tint(imageTint)
                )
            }

            // Without an icon (connecting / disconnecting) a rotating arc is shown
            if (iconPainter == null) {
                // The angle runs linearly from 0 to 360 every 1300 ms and restarts; because 360
                // and 0 are the same direction, the arc spins at constant speed with no visible
                // jump.
                val infiniteTransition = rememberInfiniteTransition(label = "infiniteTransition")
                val animatedAngle by infiniteTransition.animateFloat(
                    initialValue = 0f,
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1300, easing = LinearEasing),
                        repeatMode = RepeatMode.Restart
                    ),
                    label = "animatedAngle"
                )
                val strokeWidth = PuraTheme.globalDimens.buttonProgressIndicatorStrokeWidth

                Canvas(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(PuraTheme.globalDimens.buttonProgressIndicatorSize)
                ) {
                    // The arc sweeps 276.9231 degrees, leaving a gap of about 83 degrees that
                    // makes the rotation visible, and is drawn in imageTint, black on the white
                    // disc.
                    drawArc(
                        color = imageTint,
                        startAngle = animatedAngle,
                        sweepAngle = 276.9231f,
                        useCenter = false,
                        style = Stroke(
                            width = strokeWidth.toPx(),
                            cap = StrokeCap.Round,
                            join = StrokeJoin.Round
                        )
                    )
                }
            }
        }
    }
}

/**
 * Lays out the three buttons in equal-width columns and decides which ones are dimmed from enabled
 * and isRuntimeSelected.
 */
@Composable
fun DiffuserControlButtonsCardCar(
    fragranceRuntimeCarButtonData: FragranceRuntimeButtonCarData,
    fragranceIntensityCarButtonData: FragranceIntensityButtonData,
    diffuserConnectionCarButtonData: DiffuserConnectionButtonData,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    isRuntimeSelected: Boolean,
    backgroundColor: Color = colorResource(R.color.black_alpha_25)
) {

    // IntrinsicSize.Max sizes the box to its tallest button, so the fillMaxHeight modifiers below
    // give all three buttons the same height; the clip also rounds the Row's background.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXlarge))
            .height(IntrinsicSize.Max)
    ) {

        val alpha = if (enabled) 1f else 0.5f

        Row(
            modifier = Modifier
                .fillMaxHeight()
                .background(backgroundColor)
                .padding(vertical = PuraTheme.globalDimens.paddingNormal)
        ) {

            // weight(1f) on each of the three buttons splits the row width into equal thirds.
            val buttonModifier = Modifier
                .fillMaxHeight()
                .weight(1f)
            // Alpha drops to 0.5 when the card is disabled; the added clickable has an empty
            // handler and runs no action of its own.
            val disabledModifier = buttonModifier.then(
                Modifier
                    .alpha(alpha)
                    .clickable(enabled = enabled, onClick = {})
            )
            // A selected runtime halves the intensity button's alpha even when the card is
            // enabled, and it takes precedence over the disabled case. Otherwise intensity is
            // dimmed exactly like the runtime button.
            val intensityModifier = if (isRuntimeSelected) {
                buttonModifier.then(Modifier.alpha(0.5f))
            } else if (!enabled) {
                disabledModifier
            } else {
                buttonModifier
            }

            // isRuntimeSelected fills the runtime button's enabled parameter. There it forces the
            // insert-cartridge icon and is passed to the label as isUnavailable.
            FragranceRuntimeButtonCar(
                fragranceRuntimeCarButtonData, isRuntimeSelected,
                modifier = if (enabled) buttonModifier else disabledModifier
            )

            FragranceIntensityButtonCar(
                fragranceIntensityCarButtonData,
                modifier = intensityModifier
            )

            // The connection button always gets the plain modifier, so neither enabled nor
            // isRuntimeSelected dims it.
            DiffuserConnectionButtonCar(
                diffuserConnectionCarButtonData,
                modifier = buttonModifier
            )
        }
    }
}

/**
 * Shows the fan intensity as three rising bars, lit by the enum's ordinal, with the intensity's
 * name as the label.
 */
@Composable
fun FragranceIntensityButtonCar(
    data: FragranceIntensityButtonData,
    modifier: Modifier = Modifier
) {

    val activeColor = colorResource(R.color.white)

    // The first bar is fully opaque once the ordinal reaches 1 and the second once it reaches 2;
    // the third is opaque only at exactly 3. Unlit bars use 40% alpha. E.g. ordinal 2 lights the
    // low and medium bars and leaves the high one dim, and ordinal 0 leaves all three dim.
    val indicatorColors = arrayOf(
        activeColor.copy(
            alpha = if (data.fragranceIntensity.ordinal >= 1) 1.0f else 0.4f
        ),
        activeColor.copy(
            alpha = if (data.fragranceIntensity.ordinal >= 2) 1.0f else 0.4f
        ),
        activeColor.copy(
            alpha = if (data.fragranceIntensity.ordinal == 3) 1.0f else 0.4f
        )
    )

    // All four dimensions are turned into pixels up front because the drawBehind lambda cannot
    // read resources.
    val borderWidth = with(LocalDensity.current) {
        dimensionResource(
            R.dimen.car_diffuser_control_btn_border_width
        ).toPx()
    }

    val indicatorStrokeWidth = with(LocalDensity.current) {
        dimensionResource(
            R.dimen.car_diffuser_control_fragrance_intensity_btn_indicator_stroke_width
        ).toPx()
    }

    val indicatorHeight = with(LocalDensity.current) {
        dimensionResource(
            R.dimen.car_diffuser_control_fragrance_intensity_btn_indicator_height
        ).toPx()
    }

    val indicatorOffset = with(LocalDensity.current) {
        dimensionResource(
            R.dimen.car_diffuser_control_fragrance_intensity_btn_indicator_offset
        ).toPx()
    }

    // Start and end points of the three intensity indicator lines
    val (lowStart, lowEnd) = remember {
        // All bars start on the same baseline y = offset + height and stand height/2 apart in x.
        // Low rises half the height, medium three quarters and high the full height. E.g. height
        // 20 and offset 10 give x = 10, 20 and 30, with tops at y = 20, 15 and 10 above a baseline
        // at 30.
        Offset(indicatorOffset, indicatorOffset + indicatorHeight) to
            Offset(indicatorOffset, indicatorHeight / 2 + indicatorOffset)
    }
    val (mediumStart, mediumEnd) = remember {
        val x = indicatorHeight / 2 + indicatorOffset
        Offset(x, indicatorOffset + indicatorHeight) to
            Offset(x, indicatorHeight / 4f + indicatorOffset)
    }
    // offset + height is both the high bar's x and the shared baseline y, so x serves as the start
    // point's y. With no keys, remember keeps these first computed points for the composable's
    // lifetime.
    val (highStart, highEnd) = remember {
        val x = indicatorHeight + indicatorOffset
        Offset(x, x) to Offset(x, indicatorOffset)
    }

    // Resolve all UI properties in Composable context
    val contentDescription = stringResource(R.string.cd_car_diffuser_control_fragrance_intensity_button)
    // The label comes from the intensity value itself rather than from a string resource.
    val text = data.fragranceIntensity.getBLECarDiffuserFanIntensityName()
    val textStyle = PuraTheme.typography.bodySmall.copy(
        color = colorResource(R.color.white),
        fontSize = fontDimenResource(R.dimen.car_diffuser_control_button_label_text_size)
    )

    // mergeDescendants folds the label and the bars into one accessibility node, which is
    // announced with the single description set below.
    DiffuserControlButtonTemplate(
        type = DiffuserType.CAR,
        text = text,
        modifier = modifier
            .clickable(onClick = data.onClick)
            .semantics(mergeDescendants = true) {
                this.contentDescription = contentDescription
            },
        bayType = null,
        textStyle = textStyle
    ) {

        val buttonSize = dimensionResource(R.dimen.diffuser_control_btn_size)

        Box(
            modifier = Modifier
                .size(buttonSize)
                .drawBehind {
                    drawCircle(
                        color = Color.Transparent,
                        radius = size.minDimension / 2 - borderWidth,
                        style = Stroke(width = borderWidth)
                    )
                    // Round caps extend each bar by strokeWidth/2 beyond its start and end points.
                    drawLine(
                        color = indicatorColors[0],
                        start = lowStart,
                        end = lowEnd,
                        strokeWidth = indicatorStrokeWidth,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = indicatorColors[1],
                        start = mediumStart,
                        end = mediumEnd,
                        strokeWidth = indicatorStrokeWidth,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = indicatorColors[2],
                        start = highStart,
                        end = highEnd,
                        strokeWidth = indicatorStrokeWidth,
                        cap = StrokeCap.Round
                    )
                }
        )
    }
}

/**
 * Shows the cartridge's remaining runtime. The icon is picked by percentage left, the label comes
 * from getDiffuserRuntimeLabel, and the description switches to insert-cartridge once nothing
 * remains.
 */
@Composable
fun FragranceRuntimeButtonCar(
    data: FragranceRuntimeButtonCarData,
    enabled: Boolean,
    modifier: Modifier = Modifier
) {

    val used = data.used

    // Clamped at zero, so use beyond the total reads as empty rather than negative.
    val remaining = max(0L, data.total - used)
    // Truncated integer percentage of the total still left; total must be non-zero, since Long
    // division by zero throws. E.g. 9000 used of 36000 seconds leaves 27000, giving 75.
    val percentage = ((100 * remaining) / data.total).toInt()

    val activeColor = colorResource(R.color.white)
    val borderWidth = with(LocalDensity.current) {
        dimensionResource(R.dimen.car_diffuser_control_btn_border_width).toPx()
    }

    // Both counts are whole totals from the same remaining seconds, not hours-and-minutes parts:
    // 27000 seconds gives minutesLeft 450 and hoursLeft 7.
    val text = getDiffuserRuntimeLabel(
        isUnavailable = enabled,
        minutesLeft = remaining / 60,
        hoursLeft = remaining / 3600
    )

    // Depends only on remaining, independent of enabled and of the icon choice.
    val contentDescription =
        if (remaining == 0L) {
            // Insert cartridge
            stringResource(R.string.cd_car_diffuser_control_insert_fragrance_button)
        } else {
            stringResource(R.string.cd_car_diffuser_control_fragrance_runtime_button)
        }

    // Branches are checked in order, and enabled forces the insert-cartridge icon first. Otherwise
    // 75 picks high, 40 medium, 33 low and 0 swap, and anything above 100 falls to the else
    // branch.
    val icon = when {
        enabled -> R.drawable.ic_car_insert_cartridge
        percentage in 51..100 -> R.drawable.ic_car_cartridge_high
        percentage in 34..50 -> R.drawable.ic_car_cartridge_medium
        percentage in 1..33 -> R.drawable.ic_car_cartridge_low
        percentage < 1 -> R.drawable.ic_car_swap_cartridge
        else -> R.drawable.ic_car_insert_cartridge
    }

    val textStyle = PuraTheme.typography.bodySmall.copy(
        color = colorResource(R.color.white),
        fontSize = fontDimenResource(R.dimen.car_diffuser_control_button_label_text_size)
    )

    DiffuserControlButtonTemplate(
        type = DiffuserType.CAR,
        text = text,
        modifier = modifier
            .clickable(onClick = data.onClick)
            .semantics {
                this.contentDescription = contentDescription
            },
        bayType = null,
        textStyle = textStyle
    ) {

        val buttonSize = dimensionResource(R.dimen.diffuser_control_btn_size)
        Box(
            modifier = Modifier
                .size(buttonSize)
                .drawBehind {
                    drawCircle(
                        color = activeColor,
                        radius = size.minDimension / 2 - borderWidth,
                        style = Stroke(width = borderWidth)
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            // Keyed on the drawable id, so the cross-fade runs only when the chosen icon changes.
            // The new icon fades in over 600 ms while the old one fades out in 50 ms.
            AnimatedContent(
                targetState = icon,
                modifier = Modifier.wrapContentSize(),
                transitionSpec = {
                    fadeIn(animationSpec = tween(600, easing = EaseIn)) togetherWith
                            fadeOut(animationSpec = tween(50, easing = EaseOut))
                },
                label = "animatedcartridgeIcon",
            ) { iconRes ->
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = contentDescription,
                    colorFilter = ColorFilter.tint(activeColor)
                )
            }
        }
    }
}

/** What the connection button shows and does: the button's status and its tap. */
data class DiffuserConnectionButtonData(
    val status: BLECarDiffuserConnectionButtonCarStatusType,
    val onClick: () -> Unit
)

/** What the fan intensity button shows and does: the current intensity and its tap. */
data class FragranceIntensityButtonData(
    val fragranceIntensity: BLECarDiffuserFanIntensity,
    val onClick: () -> Unit
)

/** What the runtime button shows and does: seconds used of the cartridge's total seconds, and its tap. */
data class FragranceRuntimeButtonCarData(
    val used: Long,
    val total: Long,
    val onClick: () -> Unit
)
