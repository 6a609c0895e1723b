package com.daldevio.designsystem.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.base.R

/**
 * Text button for alert dialogs.
 *
 * @param onClick callback to be invoked when button is clicked
 * @param modifier modifier to be applied to button
 * @param enabled whether button is enabled
 * @param contentPadding [PaddingValues] defining spacing from edges
 * @param elevation elevation of button
 * @param colors [ButtonColors] that will be used to resolve background,
 * content, border and disabled colors for this button in its different states
 * @param content the composable slot for button inner content, should be text composable
 */
@Composable
fun AlertDialogButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues =
        PaddingValues(
            horizontal = PuraButtonDefaults.buttonHorizontalContentPadding,
            vertical = 0.dp
        ),
    elevation: ButtonElevation =
        ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp
        ),
    colors: ButtonColors = ButtonDefaults.textButtonColors(
        contentColor = PuraTheme.colors.button,
        disabledContentColor = PuraTheme.colors.button.copy(alpha = 0.4f)
    ),
    content: @Composable RowScope.() -> Unit
) {
    // Fully qualified so the dialog button goes straight to material3 TextButton. The wrapper of
    // the same name in this file would add a fixed height, full width and horizontal padding.
    androidx.compose.material3.TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = colors,
        elevation = elevation,
        contentPadding = contentPadding,
        content = content
    )
}

/**
 * Back navigation icon button with default padded back drawable.
 *
 * @param onClick callback to be invoked when back button is clicked
 * @param modifier optional [Modifier]
 * @param tint color for the icon
 */
@Composable
fun BackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = PuraTheme.colors.onSurface
) {
    IconButton(
        onClick = onClick,
        modifier = modifier
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_back_padded),
            contentDescription = stringResource(R.string.cd_global_btn_back),
            tint = tint
        )
    }
}

/**
 * Clickable back icon followed by "Back" text.
 */
@Composable
fun BackButtonWithText(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = PuraTheme.colors.onSurface
) {
    Row(
        modifier = modifier.clickable { onBackClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_back_padded),
            contentDescription = stringResource(R.string.cd_global_btn_back),
            tint = tint,
        )

        Text(
            text = stringResource(R.string.back),
            modifier = Modifier
                .padding(start = PuraTheme.globalDimens.paddingXsmall),
            style = PuraTheme.typography.bodySmallButton,
        )
    }
}

@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
private fun ButtonPreview() {
    PuraTheme {
        Column {
            Button(onClick = { }) {
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_close),
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.button_text_icon_size))
                )

                Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingXsmall))

                ButtonText("button with text & icon")
            }

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXsmall))

            Button(onClick = { }) {
                // With showProgress true, only the indicator is shown; the text inside is not
                // composed.
                ButtonTextOrProgressIndicator(
                    showProgress = true,
                    buttonText = {
                        ButtonText(text = "button with text")
                    },
                    progressColor = PuraTheme.colors.onButton
                )
            }

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXsmall))

            Button(onClick = { }) {
                ButtonText(
                    text = "button text with long length that should show progress indicator",
                    style = PuraTheme.typography.button
                )
            }

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXsmall))

            OutlinedButton(onClick = { }) {
                ButtonTextOrProgressIndicator(
                    showProgress = false,
                    buttonText = {
                        ButtonText(text = "outlined button with text")
                    },
                    progressColor = PuraTheme.colors.button
                )
            }

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXsmall))

            TextButton(onClick = { }) {
                ButtonText(
                    text = "filled button with text",
                    style = PuraTheme.typography.bodySmallButton
                )
            }
        }
    }
}

@Composable
fun ButtonText(text: String, style: TextStyle = PuraTheme.typography.button) {
    // Only the first character is changed, and Char.uppercase() is locale-invariant. "buy now"
    // becomes "Buy now", and empty text stays empty.
    val displayText = text.replaceFirstChar { it.uppercase() }

    Text(
        text = displayText,
        overflow = TextOverflow.Ellipsis,
        style = style
    )
}

@Composable
fun ButtonTextMultiline(
    text: String,
    maxLines: Int = 2,
    style: TextStyle = PuraTheme.typography.button,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null
) {
    // Same first-letter capitalisation as ButtonText.
    val displayText = text.replaceFirstChar { it.uppercase() }
    Text(
        text = displayText,
        overflow = TextOverflow.Clip,
        maxLines = maxLines,
        onTextLayout = { textLayoutResult ->
            onTextLayout?.invoke(textLayoutResult)
        },
        style = style
    )
}

@Composable
fun ButtonTextOrProgressIndicator(
    showProgress: Boolean,
    progressColor: Color = PuraTheme.colors.onButton.copy(alpha = 0.5f),
    buttonText: @Composable () -> Unit
) {
    // Text and indicator are never shown together. The Box takes the size of whichever is shown,
    // so the button can change width when loading starts.
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        if (!showProgress) {
            buttonText()
        } else {
            CircularProgressIndicator(
                modifier = Modifier.size(dimensionResource(R.dimen.button_progress_indicator_size_smaller)),
                color = progressColor,
                strokeWidth = dimensionResource(R.dimen.button_progress_indicator_stroke_width)
            )
        }
    }
}

/**
 * ButtonTextOrProgressIndicator with buttonText but content is only
 * the text with provided style or default button style
 */
@Composable
fun ButtonTextOrProgressIndicator(
    buttonText: String,
    showProgress: Boolean,
    progressColor: Color = PuraTheme.colors.onButton.copy(alpha = 0.5f),
    style: TextStyle = PuraTheme.typography.button
) {
    // Shorthand for the slot overload, with ButtonText as the content.
    ButtonTextOrProgressIndicator(
        showProgress = showProgress,
        progressColor = progressColor,
        buttonText = {
            ButtonText(buttonText, style)
        }
    )
}

@Composable
fun ButtonTextWithIcon(
    text: String,
    contentDescription: String,
    iconRes: Int,
    tintRes: Int,
    style: TextStyle = PuraTheme.typography.button
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall)
    ) {
        // iconRes must be a drawable resource id and tintRes a color resource id; both are plain
        // Int, so the compiler cannot check them.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = Modifier
                .size(dimensionResource(R.dimen.button_text_icon_size)),
            tint = colorResource(tintRes)
        )

        // Same first-letter capitalisation as ButtonText.
        val displayText = text.replaceFirstChar { it.uppercase() }

        Text(
            text = displayText,
            overflow = TextOverflow.Ellipsis,
            style = style
        )
    }
}

@Composable
fun ButtonTextWithProgressIndicator(
    showProgress: Boolean,
    progressColor: Color = PuraTheme.colors.onButton.copy(alpha = 0.5f),
    buttonText: @Composable () -> Unit
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        if (showProgress) {
            // The fixed-size Column is what constrains the indicator, which is given no size of
            // its own.
            Column(
                modifier = Modifier.size(PuraTheme.globalDimens.buttonProgressIndicatorSizeSmaller),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                CircularProgressIndicator(
                    color = progressColor,
                    strokeWidth = PuraTheme.globalDimens.buttonProgressIndicatorStrokeWidth
                )
            }
        }

        // The indicator sits before the text, so the extra end padding balances it and keeps the
        // text centred while loading. With paddingSmall = 8.dp and an indicator size of 16.dp, the
        // text has 16 + 8 = 24.dp on its left and 8 + 16 = 24.dp on its right.
        Column(
            modifier = Modifier
                // While progress is shown, the end padding also includes the indicator size.
                .padding(
                    start = PuraTheme.globalDimens.paddingSmall,
                    end = if (showProgress) {
                        PuraTheme.globalDimens.paddingSmall + PuraTheme.globalDimens.buttonProgressIndicatorSizeSmaller
                    } else {
                        PuraTheme.globalDimens.paddingSmall
                    }
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            buttonText()
        }
    }
}

/**
 * ButtonTextWithProgressIndicator with text but content is only
 * the text with provided style or default button style
 */
@Composable
fun ButtonTextWithProgressIndicator(
    text: String,
    showProgressIndicator: Boolean,
    progressColor: Color = PuraTheme.colors.onButton.copy(alpha = 0.5f),
    style: TextStyle = PuraTheme.typography.button
) {
    // Shorthand for the slot overload, with ButtonText as the content.
    ButtonTextWithProgressIndicator(
        showProgress = showProgressIndicator,
        progressColor = progressColor,
        buttonText = {
            ButtonText(text = text, style)
        }
    )
}

/**
 * Close icon button with default close drawable, typically used
 * in dialog as the top end icon of the dialog, to allow users to close
 * the dialog.
 *
 * @param onClick callback to be invoked when close button is clicked
 * @param modifier modifier to be applied to button
 * @param tint tint color of icon
 */
@Composable
fun CloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = PuraTheme.colors.onSurface
) {
    IconButton(
        onClick = onClick,
        modifier = modifier
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_close),
            contentDescription = stringResource(R.string.cd_global_btn_close),
            tint = tint
        )
    }
}

/**
 * Filled button with default corner shape and colors
 *
 * @param onClick callback to be invoked when button is clicked
 * @param modifier modifier to be applied to button
 * @param size size of button. Default is [ButtonSize.Medium]
 * @param horizontalPadding horizontal padding of button, default is
 * [PuraButtonDefaults.buttonHorizontalDefaultPadding]
 * @param enabled whether button is enabled
 * @param contentPadding [PaddingValues] defining spacing from edges of the button
 * @param elevation elevation of button
 * @param colors [ButtonColors] that will be used to resolve background,
 * content, border and disabled colors for this button in its different states
 * @param debounce if click interactions should be debounced
 * @param content the composable slot for button inner content, i.e. button text composable
 */
@Composable
fun FilledButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.Medium(),
    horizontalPadding: Dp = PuraButtonDefaults.buttonHorizontalDefaultPadding,
    enabled: Boolean = true,
    contentPadding: PaddingValues =
        PaddingValues(
            horizontal = PuraButtonDefaults.buttonHorizontalContentPadding,
            vertical = if (size is ButtonSize.Small) {
                // Small has a fixed small height, so vertical content padding is dropped to leave
                // the full height for the content.
                0.dp
            } else {
                PuraButtonDefaults.buttonVerticalContentPadding
            },
        ),
    elevation: ButtonElevation =
        ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp
        ),
    colors: ButtonColors = PuraButtonDefaults.filledButtonColors(),
    debounce: Boolean = false,
    content: @Composable RowScope.() -> Unit
) {
    // The debouncer is remembered whether or not debounce is set, so switching the flag between
    // recompositions keeps the same instance. The 600 ms window applies only when debounce is
    // true.
    val clickDebouncer = rememberClickDebouncer(debounceTimeMillis = 600L)

    val buttonModifier = modifier
        .then(
            applyButtonSizeWithPadding(
                modifier = Modifier,
                buttonSize = size,
                horizontalPadding = horizontalPadding
            )
        )

    Button(
        onClick = {
            if (debounce) {
                // Only this path goes through the debouncer. With debounce false, every click
                // reaches onClick.
                clickDebouncer.debounce(onClick)
            } else {
                onClick()
            }
        },
        modifier = buttonModifier,
        enabled = enabled,
        shape = RoundedCornerShape(PuraButtonDefaults.buttonDefaultShapeCornerRadius),
        colors = colors,
        elevation = elevation,
        contentPadding = contentPadding,
        content = content
    )
}

/**
 * Filled button with default pill/rounded corner shape ([PuraButtonDefaults.buttonSmallHeight])
 * and default colors.
 *
 * @param onClick callback to be invoked when button is clicked
 * @param modifier modifier to be applied to button
 * @param size size of button. Default is [ButtonSize.Small]
 * @param horizontalPadding horizontal padding of button, default is
 * [PuraButtonDefaults.buttonHorizontalDefaultPadding]
 * @param enabled whether button is enabled
 * @param contentPadding [PaddingValues] defining spacing from edges of the button
 * @param elevation elevation of button
 * @param colors [ButtonColors] that will be used to resolve background,
 * content, border and disabled colors for this button in its different states
 * @param content the composable slot for button inner content, i.e. button text composable
 */
@Composable
fun FilledRoundedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.Small(),
    horizontalPadding: Dp = PuraButtonDefaults.buttonHorizontalDefaultPadding,
    enabled: Boolean = true,
    contentPadding: PaddingValues =
        PaddingValues(
            horizontal = PuraButtonDefaults.roundedButtonHorizontalContentPadding,
            vertical = if (size is ButtonSize.Small) {
                0.dp
            } else {
                PuraButtonDefaults.buttonVerticalContentPadding
            },
        ),
    elevation: ButtonElevation =
        ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp
        ),
    colors: ButtonColors = PuraButtonDefaults.filledButtonColors(),
    content: @Composable RowScope.() -> Unit
) {
    // No debounce option here; every click reaches onClick.
    Button(
        onClick = onClick,
        modifier = modifier
            .then(
                applyButtonSizeModifier(
                    modifier = Modifier,
                    buttonSize = size,
                    horizontalPadding = horizontalPadding
                )
            )
            .wrapContentWidth(),
        enabled = enabled,
        shape = RoundedCornerShape(PuraButtonDefaults.buttonSmallHeight),
        colors = colors,
        elevation = elevation,
        contentPadding = contentPadding,
        content = content
    )
}

/**
 * Button text shown as given, without capitalizing its first letter.
 *
 * @param text text to be displayed
 * @param style [TextStyle] to be applied to text, default is [PuraTheme.typography.button].
 */
@Composable
fun LowerCaseButtonText(
    text: String,
    style: TextStyle = PuraTheme.typography.button
) {
    // Unlike ButtonText, the first letter is left as given.
    Text(
        text = text,
        overflow = TextOverflow.Ellipsis,
        style = style
    )
}

/**
 * Outlined button with default pill/rounded corner shape and default colors
 *
 * @param onClick callback to be invoked when button is clicked
 * @param modifier modifier to be applied to button
 * @param size size of button. Default is [ButtonSize.Small]
 * @param horizontalPadding horizontal padding of button, default is
 * [PuraButtonDefaults.buttonHorizontalDefaultPadding]
 * @param enabled whether button is enabled
 * @param contentPadding [PaddingValues] defining spacing from edges of the button
 * @param elevation elevation of button
 * @param colors [ButtonColors] that will be used to resolve background,
 * content, border and disabled colors for this button in its different states
 * @param stroke optional border stroke to define border around button. By default button
 * border is used, [PuraTheme.colors.button]. For disabled state,
 * border is [PuraTheme.colors.button] with 0.4f alpha.
 * If stroke is provided, this border will be applied.
 * @param content the composable slot for button inner content, i.e. button text composable
 */
@Composable
fun OutlineRoundedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.Small(),
    horizontalPadding: Dp = PuraButtonDefaults.buttonHorizontalDefaultPadding,
    enabled: Boolean = true,
    contentPadding: PaddingValues =
        PaddingValues(
            horizontal = PuraButtonDefaults.roundedButtonHorizontalContentPadding,
            vertical = if (size is ButtonSize.Small) {
                0.dp
            } else {
                PuraButtonDefaults.buttonVerticalContentPadding
            },
        ),
    elevation: ButtonElevation =
        ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp
        ),
    colors: ButtonColors = PuraButtonDefaults.outlinedTransparentBackgroundButtonColors(),
    stroke: BorderStroke = BorderStroke(
        width = ButtonDefaults.outlinedButtonBorder().width,
        color = if (enabled) {
            // The default stroke reads enabled when the default is built. A stroke passed in by
            // the caller does not change with enabled.
            PuraTheme.colors.button
        } else {
            PuraTheme.colors.button.copy(alpha = 0.4f)
        }
    ),
    content: @Composable RowScope.() -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .then(
                applyButtonSizeModifier(
                    modifier = Modifier,
                    buttonSize = size,
                    horizontalPadding = horizontalPadding
                )
            )
            .wrapContentWidth(),
        enabled = enabled,
        shape = RoundedCornerShape(PuraButtonDefaults.buttonSmallHeight),
        colors = colors,
        elevation = elevation,
        border = stroke,
        contentPadding = contentPadding,
        content = content
    )
}

/**
 * Outlined button with default corner shape and colors
 *
 * @param onClick callback to be invoked when button is clicked
 * @param modifier modifier to be applied to button
 * @param size size of button. Default is [ButtonSize.Medium]
 * @param horizontalPadding horizontal padding of button, default is
 * [PuraButtonDefaults.buttonHorizontalDefaultPadding]
 * @param enabled whether button is enabled
 * @param contentPadding [PaddingValues] defining spacing from edges of the button
 * @param border optional border to define border around button. By default button
 * border is used, [PuraTheme.colors.button]. For disabled state,
 * border is [PuraTheme.colors.button] with 0.4f alpha.
 * @param elevation elevation of button
 * @param colors [ButtonColors] that will be used to resolve background,
 * content, border and disabled colors for this button in its different states
 * @param debounce if click interactions should be debounced
 * @param content the composable slot for button inner content, i.e. button text composable
 */
@Composable
fun OutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.Medium(),
    horizontalPadding: Dp = PuraButtonDefaults.buttonHorizontalDefaultPadding,
    enabled: Boolean = true,
    contentPadding: PaddingValues =
        PaddingValues(
            horizontal = PuraButtonDefaults.buttonHorizontalContentPadding,
            vertical = if (size is ButtonSize.Small) {
                0.dp
            } else {
                PuraButtonDefaults.buttonVerticalContentPadding
            },
        ),
    border: BorderStroke = BorderStroke(
        width = ButtonDefaults.outlinedButtonBorder().width,
        color = if (enabled) {
            // The default border follows enabled. A border passed in by the caller is used as
            // given in both states.
            PuraTheme.colors.button
        } else {
            PuraTheme.colors.button.copy(alpha = 0.4f)
        }
    ),
    elevation: ButtonElevation =
        ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp
        ),
    colors: ButtonColors = PuraButtonDefaults.outlinedButtonColors(),
    debounce: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    val clickDebouncer: ClickDebouncer = rememberClickDebouncer(debounceTimeMillis = 600L)
    val buttonModifier = modifier
        .then(
            applyButtonSizeWithPadding(
                modifier = Modifier,
                buttonSize = size,
                horizontalPadding = horizontalPadding
            )
        )

    // Fully qualified because the unqualified OutlinedButton here refers to this file's own
    // function, not the material3 one.
    androidx.compose.material3.OutlinedButton(
        onClick = {
            if (debounce) {
                clickDebouncer.debounce(onClick)
            } else {
                onClick()
            }
        },
        modifier = buttonModifier,
        enabled = enabled,
        shape = RoundedCornerShape(PuraButtonDefaults.buttonDefaultShapeCornerRadius),
        colors = colors,
        elevation = elevation,
        border = border,
        contentPadding = contentPadding,
        content = content
    )
}

/**
 * Text button
 *
 * @param onClick callback to be invoked when button is clicked
 * @param modifier modifier to be applied to button
 * @param size size of button. Default is [ButtonSize.Medium]
 * @param horizontalPadding horizontal padding of button, default is
 * [PuraButtonDefaults.buttonHorizontalDefaultPadding]
 * @param enabled whether button is enabled
 * @param contentPadding [PaddingValues] defining spacing from edges of the button
 * @param elevation elevation of button
 * @param colors [ButtonColors] that will be used to resolve background,
 * content, border and disabled colors for this button in its different states
 * @param debounce if click interactions should be debounced
 * @param content the composable slot for button inner content, i.e. button text composable
 */
@Composable
fun TextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.Medium(),
    horizontalPadding: Dp = PuraButtonDefaults.buttonHorizontalDefaultPadding,
    enabled: Boolean = true,
    contentPadding: PaddingValues =
        PaddingValues(
            horizontal = PuraButtonDefaults.buttonHorizontalContentPadding,
            vertical = if (size is ButtonSize.Small) {
                0.dp
            } else {
                PuraButtonDefaults.buttonVerticalContentPadding
            },
        ),
    elevation: ButtonElevation =
        ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp
        ),
    colors: ButtonColors = PuraButtonDefaults.textButtonColors(),
    debounce: Boolean = false,
    content: @Composable RowScope.() -> Unit
) {
    val clickDebouncer = rememberClickDebouncer(debounceTimeMillis = 600L)

    val buttonModifier = modifier
        .then(
            applyButtonSizeWithPadding(
                modifier = Modifier,
                buttonSize = size,
                horizontalPadding = horizontalPadding
            )
        )

    // Fully qualified because the unqualified TextButton refers to this file's own wrapper, which
    // adds sizing, padding and debounce.
    androidx.compose.material3.TextButton(
        onClick = {
            if (debounce) {
                clickDebouncer.debounce(onClick)
            } else {
                onClick()
            }
        },
        modifier = buttonModifier,
        enabled = enabled,
        shape = RoundedCornerShape(PuraButtonDefaults.buttonDefaultShapeCornerRadius),
        colors = colors,
        elevation = elevation,
        contentPadding = contentPadding,
        content = content
    )
}

/**
 * Text with underline.
 *
 * @param text text to be displayed
 * @param style [TextStyle] to be applied to text, default is a medium weight,
 * underlined style with the underlined button font size
 */
@Composable
fun UnderlinedButtonText(
    text: String,
    style: TextStyle = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = fontDimenResource(R.dimen.font_size_underlined_button),
        textDecoration = TextDecoration.Underline
    )
) {
    Text(
        text = text,
        overflow = TextOverflow.Ellipsis,
        style = style
    )
}

/**
 * Semi-bold text with a line drawn below it.
 * Uses [PuraTheme.typography.bodySmallSemiBold] by default and draws the line
 * [gap] below the bottom of the text.
 *
 * @param text text to be displayed
 * @param modifier modifier to be applied to the text
 * @param style base [TextStyle]; defaults to [PuraTheme.typography.bodySmallSemiBold]
 * @param gap vertical distance between the bottom of the text and the underline
 * @param enabled when false, text and underline are drawn with 0.6f alpha
 */
@Composable
fun UnderlinedButtonTextNew(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = PuraTheme.typography.bodySmallSemiBold,
    gap: Dp = PuraButtonDefaults.underlinedButtonGap,
    enabled: Boolean = true,
) {
    // When disabled, the text and the underline share the same 0.6 alpha color, so they fade
    // together.
    val color = if (enabled) {
        style.color
    } else {
        style.color.copy(alpha = 0.6f)
    }
    Text(
        text = text,
        modifier = modifier.drawBehind {
            val gapPx = gap.toPx()
            // The line is drawn gap below the text's bounds, outside its measured size. It takes
            // no layout space, and a parent that clips can hide it. For a 20 px tall text, gap =
            // 4.dp and density 2, the line sits at y = 28 px.
            val underlineY = size.height + gapPx
            drawLine(
                color = color,
                start = Offset(x = 0f, y = underlineY),
                end = Offset(x = size.width, y = underlineY),
                strokeWidth = PuraButtonDefaults.underlinedButtonStrokeWidth.toPx()
            )
        },
        overflow = TextOverflow.Ellipsis,
        style = style.copy(color = color)
    )
}

/**
 * Uppercase text with an underline spanning the full text width.
 * The underline is drawn once the text has been laid out.
 *
 * @param text text to be displayed
 * @param color color of text and underline
 * @param style [TextStyle] to be applied to text, default is [PuraTheme.typography.button].
 */
@Composable
fun UppercaseUnderlinedButtonText(
    text: String,
    color: Color = PuraTheme.colors.textPrimary,
    style: TextStyle = PuraTheme.typography.button
) {
    // The layout result is written from onTextLayout and read in drawBehind. The underline is
    // skipped until a layout result exists, and the result is used only for that null check.
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }

    Text(
        text = text.uppercase(),
        modifier = Modifier.drawBehind {
            val gapPx = PuraButtonDefaults.underlinedButtonGap.toPx()
            if (layoutResult != null) {
                val yPosition = size.height + gapPx
                drawLine(
                    color = color,
                    start = Offset(0f, yPosition),
                    end = Offset(size.width, yPosition),
                    strokeWidth = PuraButtonDefaults.underlinedButtonStrokeWidth.toPx()
                )
            }
        },
        color = color,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { layoutResult = it },
        style = style
    )
}

// region
/**
 * Applies button size modifiers to the given [modifier].
 *
 * Depending on the [buttonSize], this function sets the appropriate height
 * and wraps or fills the width before applying horizontal padding.
 *
 * @param modifier The base [Modifier] to which button size rules will be applied.
 * @param buttonSize Defines the sizing behavior (Small, Compact, Medium, Large, or Custom).
 * @param horizontalPadding Horizontal padding applied after size rules.
 * @return A [Modifier] configured according to the provided [ButtonSize].
 */
private fun applyButtonSizeWithPadding(
    modifier: Modifier,
    buttonSize: ButtonSize,
    horizontalPadding: Dp
): Modifier {
    // Unless buttonSize.wrapWidth is set, the button always fills the available width.
    val sizedModifier = modifier
        .then(
            if (buttonSize.wrapWidth) {
                Modifier.wrapContentWidth()
            } else {
                Modifier.fillMaxWidth()
            }
        ).then(
            when (buttonSize) {
                is ButtonSize.Small -> Modifier.height(PuraButtonDefaults.buttonSmallHeight)
                is ButtonSize.Compact -> Modifier.height(PuraButtonDefaults.buttonCompactHeight)
                is ButtonSize.Medium -> Modifier.height(PuraButtonDefaults.buttonMediumHeight)
                is ButtonSize.Large -> Modifier.height(PuraButtonDefaults.buttonLargeHeight)
                is ButtonSize.Custom -> Modifier
            }
        )
    // Padding comes after the width and height rules, so it narrows the button's own drawn area
    // instead of adding space outside it. With fillMaxWidth in a 360.dp parent and
    // horizontalPadding = 16.dp, the button surface is 328.dp wide.
    return sizedModifier.padding(horizontal = horizontalPadding)
}

/**
 * Applies button size rules to the given [modifier], followed by horizontal padding.
 *
 * Unlike [applyButtonSizeWithPadding], the width is only changed when
 * [ButtonSize.wrapWidth] is set; otherwise it is left as it is.
 *
 * @param modifier The base [Modifier] to which button size rules will be applied.
 * @param buttonSize Defines the sizing behavior (Small, Compact, Medium, Large, or Custom).
 * @param horizontalPadding Horizontal padding applied after size rules.
 * @return A [Modifier] configured according to the provided [ButtonSize].
 */
private fun applyButtonSizeModifier(
    modifier: Modifier,
    buttonSize: ButtonSize,
    horizontalPadding: Dp
): Modifier {
    // No fillMaxWidth here, so without wrapWidth the width comes only from the caller's modifier
    // and the content.
    val widthModifier = if (buttonSize.wrapWidth) {
        Modifier.wrapContentWidth()
    } else {
        Modifier
    }

    val heightModifier = when (buttonSize) {
        is ButtonSize.Small -> Modifier.height(PuraButtonDefaults.buttonSmallHeight)
        is ButtonSize.Compact -> Modifier.height(PuraButtonDefaults.buttonCompactHeight)
        is ButtonSize.Medium -> Modifier.height(PuraButtonDefaults.buttonMediumHeight)
        is ButtonSize.Large -> Modifier.height(PuraButtonDefaults.buttonLargeHeight)
        is ButtonSize.Custom -> Modifier
    }

    return modifier.then(widthModifier).then(heightModifier)
        .padding(horizontal = horizontalPadding)
}
// endregion
