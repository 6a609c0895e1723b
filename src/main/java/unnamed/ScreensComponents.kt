/*
 * Builds a vertically scrolling screen in Compose with four parts: a top navigation bar, a content
 * area supplied by the caller, a centred title and subtitle block, and an optional button area
 * near the bottom. ScreensCommonTemplate places these parts with ConstraintLayout references and
 * guidelines. It hands the text to ScreensInformationTemplate and the buttons to
 * ScreensButtonsTemplate. The primary button's progress flag disables the primary button and the
 * text button and switches their colours, but it does not affect the secondary button. The
 * contentAlpha fade applies to both the information block and the button area.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

/**
 * Places the primary button, an optional secondary button and an optional text button in one
 * ConstraintLayout. The text button is always pinned to the parent's bottom. The primary group
 * sits directly above it, or at the bottom itself when there is no text button.
 */
@Composable
internal fun ScreensButtonsTemplate(
    modifier: Modifier,
    buttonDetails: PrimaryButtonDetails? = null,
    textButtonModel: TextButtonModel? = null,
    secondaryButton: SecondaryPrimaryButtonDetails? = null
) {
    ConstraintLayout(
        modifier = modifier
    ) {
        val (button, textButton) = createRefs()
        // This is false when buttonDetails is null, so the text button is then enabled only by its
        // own isEnabled flag.
        val showProgress = buttonDetails?.showProgressIndicator == true
        buttonDetails?.let { details ->
            val description = details.contentDescription
            val buttonModifier = Modifier
                .constrainAs(button) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(if (textButtonModel != null) textButton.top else parent.bottom)
                }
                .padding(
                    top = dimensionResource(details.topPadding),
                    bottom = dimensionResource(details.bottomPadding)
                )
                .semantics {
                    // The content description is set only when it is non-null, so a null value
                    // leaves this modifier with no semantics of its own.
                    description?.let { contentDescription = it }
                }
            // Both primary button styles share this body. While progress is shown, a white spinner
            // with end padding comes before the label.
            val buttonBody: @Composable RowScope.() -> Unit = {
                if (showProgress) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(AppTheme.dimens.progressIndicatorSize)
                            .padding(end = AppTheme.dimens.progressIndicatorEndPadding),
                        color = colorResource(R.color.white),
                        strokeWidth = AppTheme.dimens.progressIndicatorStrokeWidth
                    )
                }
                ButtonText(details.text)
            }
            // Repeated taps on the filled primary button within a second are ignored.
            val clickDebouncer = rememberClickDebouncer(intervalMillis = 1000L)
            // The column stacks the primary and secondary buttons, so only the column is
            // constrained. The secondary button has no reference of its own and simply follows the
            // primary button inside the column.
            Column(modifier = buttonModifier) {
                // Only the filled style debounces clicks and overrides colours while loading. The
                // outline style calls onClick on every tap and keeps its default colours.
                if (details.buttonType == ButtonStyle.FILLED_BUTTON) {
                    FilledButton(
                        onClick = { clickDebouncer.processClick { details.onClick() } },
                        enabled = !showProgress && details.isEnabled,
                        colors = if (showProgress) {
                            AppButtonDefaults.filledButtonColors(
                                disabledContainerColor = colorResource(R.color.grey_disabled),
                                disabledContentColor = colorResource(R.color.white)
                            )
                        } else {
                            AppButtonDefaults.filledButtonColors()
                        }
                    ) {
                        buttonBody()
                    }
                } else {
                    OutlinePrimaryButton(
                        onClick = { details.onClick() },
                        enabled = !showProgress && details.isEnabled
                    ) {
                        buttonBody()
                    }
                }
                // The secondary button is drawn only inside the primary button's let block. If
                // buttonDetails is null, a secondaryButton that is passed in never appears.
                secondaryButton?.let { secondaryButton ->
                    val buttonModifier = Modifier
                        .padding(
                            top = AppTheme.dimens.secondaryButtonTopPadding
                        )
                    // This picks the style the same way as the primary button, but with no
                    // debouncing and no progress handling. Its enabled state comes only from
                    // secondaryButton.isEnabled.
                    if (secondaryButton.buttonType == ButtonStyle.FILLED_BUTTON) {
                        FilledButton(
                            modifier = buttonModifier,
                            onClick = { secondaryButton.onClick() },
                            enabled = secondaryButton.isEnabled
                        ) {
                            ButtonText(secondaryButton.text)
                        }
                    } else {
                        OutlinePrimaryButton(
                            modifier = buttonModifier,
                            onClick = { secondaryButton.onClick() },
                            enabled = secondaryButton.isEnabled
                        ) {
                            ButtonText(secondaryButton.text)
                        }
                    }

                }
            }
        }
        textButtonModel?.let {
            val description = it.contentDescription
            val buttonModifier = Modifier
                .constrainAs(textButton) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                }
                .semantics {
                    description?.let { contentDescription = it }
                }
                .padding(
                    top = dimensionResource(id = R.dimen.padding_xsmall),
                    bottom = dimensionResource(id = R.dimen.padding_large)
                )
            // While the primary button shows progress, the text button is disabled and its colours
            // are built from grey_disabled.
            val textButtonColors = if (showProgress) {
                AppButtonDefaults.textButtonColors(colorResource(R.color.grey_disabled))
            } else {
                AppButtonDefaults.textButtonColors()
            }
            TextButton(
                modifier = buttonModifier,
                onClick = { it.onClick() },
                enabled = !showProgress && it.isEnabled,
                colors = textButtonColors
            ) {
                TextButtonText(it.text, enabled = it.isEnabled)
            }
        }
    }
}

/**
 * The outer layout scrolls as a whole. The content box fills the space between its anchors, the
 * information block sits below it, and the button area sits below that.
 */
@Composable
fun ScreensCommonTemplate(
    onBackClick: (() -> Unit)? = null,
    onCloseClick: (() -> Unit)? = null,
    title: String? = null,
    subtitle: String? = null,
    content: @Composable (() -> Unit)? = null,
    buttonDetails: PrimaryButtonDetails? = null,
    textButtonModel: TextButtonModel? = null,
    padding: EdgePadding = EdgePadding(),
    contentBottomPadding: Dp = dimensionResource(id = R.dimen.padding_normal),
    informationBottomPadding: Dp? = null,
    contentAlpha: Float = 1f,
    modifier: Modifier = Modifier,
    textColor: Color = AppTheme.colors.defaultTextColor,
    secondaryButton: SecondaryPrimaryButtonDetails? = null
) {
    ConstraintLayout(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        val (topBar, contentContainer, button, summary) = createRefs()
        // The information block is inset from both screen edges.
        val informationEndGuideline = createGuidelineFromEnd(0.06f)
        val informationStartGuideline = createGuidelineFromStart(0.06f)

        // Content bounds are fractions from the top when set, otherwise the neighbouring elements.
        val contentBottomAnchor = padding.bottom?.let { createGuidelineFromTop(it) } ?: summary.top
        // With padding.top null, the content starts right under the top bar. With padding.bottom
        // null, it ends at the top of the information block, which makes a vertical chain of top
        // bar, content, information block and buttons.
        val contentTopAnchor = padding.top?.let { createGuidelineFromTop(it) } ?: topBar.bottom
        val startGuideline = createGuidelineFromStart(padding.start)
        val endGuideline = createGuidelineFromEnd(padding.end)

        Box(
            modifier = Modifier
                .constrainAs(contentContainer) {
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                    bottom.linkTo(contentBottomAnchor)
                    top.linkTo(contentTopAnchor)
                    // fillToConstraints sizes the box to exactly the span between its guidelines
                    // or anchors. The bottom padding then shrinks the space left for the content
                    // inside that span.
                    height = Dimension.fillToConstraints
                    width = Dimension.fillToConstraints
                }
                .padding(bottom = contentBottomPadding)
        ) {
            content?.invoke()
        }
        // zIndex 1 draws the bar over the content box wherever the two overlap, for example when a
        // top guideline lies above the bar's bottom edge.
        TopNavigationBarTitled(
            modifier = Modifier
                .constrainAs(topBar) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .zIndex(1f),
            onBackClick = onBackClick,
            onCloseClick = onCloseClick,
            textColor = textColor
        )
        // An explicit informationBottomPadding always takes priority. Otherwise the spacing
        // depends on whether a primary button or a text button will be drawn below the block.
        val bottomPadding = informationBottomPadding
            ?: if (buttonDetails == null && textButtonModel == null) {
                AppTheme.dimens.templateBottomSpacing
            } else {
                AppTheme.dimens.templateBottomSpacingWithButtons
            }
        // contentAlpha fades this block and the button area only. The top bar and the content box
        // always stay fully opaque.
        ScreensInformationTemplate(
            modifier = Modifier
                .alpha(contentAlpha)
                .verticalScroll(rememberScrollState())
                .constrainAs(summary) {
                    start.linkTo(informationStartGuideline)
                    end.linkTo(informationEndGuideline)
                    // With no buttons, the block spans from the content's bottom to the parent's
                    // bottom. With buttons, it fills the gap between the content and the button
                    // area.
                    if (buttonDetails == null && textButtonModel == null) {
                        linkTo(top = contentContainer.bottom, bottom = parent.bottom, bias = 1f)
                    } else {
                        top.linkTo(contentContainer.bottom)
                        bottom.linkTo(button.top)
                    }
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .padding(bottom = bottomPadding),
            title = title,
            subtitle = subtitle
        )
        // The button area is composed only when a primary button or a text button exists, so a
        // secondaryButton on its own draws nothing. In that case the information block links to
        // the parent instead of to the unused button reference.
        if (buttonDetails != null || textButtonModel != null) {
            ScreensButtonsTemplate(
                modifier = Modifier
                    .alpha(contentAlpha)
                    .constrainAs(button) {
                        // Bias 1 keeps the button area pressed against the parent's bottom when
                        // there is free space below the information block.
                        linkTo(top = summary.bottom, bottom = parent.bottom, bias = 1f)
                        linkTo(start = parent.start, end = parent.end)
                        width = Dimension.fillToConstraints
                    },
                buttonDetails,
                textButtonModel,
                secondaryButton = secondaryButton
            )
        }
    }
}

/**
 * Stacks the title and subtitle with Arrangement.Bottom, so they sit at the bottom of whatever
 * height the caller gives. The title is always centred, while the subtitle's alignment can be
 * changed. The text colour defaults to black, and ScreensCommonTemplate does not pass its own
 * textColor here, so that value reaches only the top bar.
 */
@Composable
internal fun ScreensInformationTemplate(
    modifier: Modifier = Modifier,
    textColor: Color = colorResource(id = R.color.black),
    title: String? = null,
    subtitle: String? = null,
    subtitleAlignment: TextAlign = TextAlign.Center
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null title is skipped entirely, so the subtitle then becomes the first element and
        // still keeps its top padding.
        title?.let { it ->
            TextComposable(
                text = it,
                modifier = Modifier.fillMaxWidth(),
                style = AppTheme.typography.titleStyle.copy(color = textColor),
                textAlign = TextAlign.Center
            )
        }
        // Only the subtitle gets top padding, which separates it from the title above.
        subtitle?.let {
            TextComposable(
                text = it,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = dimensionResource(id = R.dimen.default_vertical_padding_body)
                    ),
                style = AppTheme.typography.subtitleStyle.copy(color = textColor),
                textAlign = subtitleAlignment
            )
        }
    }
}
