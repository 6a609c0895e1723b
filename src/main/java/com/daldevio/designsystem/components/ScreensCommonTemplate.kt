/*
 * Builds a full-screen, vertically scrollable layout: a top navigation bar, an optional image
 * slot, a block of title and info text, and an optional stack of buttons. ScreensCommonTemplate
 * places these with ConstraintLayout references and guidelines. It passes the text to
 * ScreensInformationTemplate and the button details to ScreensButtonsTemplate, which is composed
 * only when primary or secondary button info is present. ScreensButtonsTemplateRefreshVersion is a
 * Column-based button stack with an optional white colour scheme. The three previews render the
 * template with only the navigation callbacks set.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.designsystem.utility.IButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.base.R

/**
 * This defines the layout to place the image component and the buttons inside
 * This template has the following features:
 * 1) Title, information, two buttons are optional
 * 2) We call image composable function and set it as the image component.
 * 3) We call buttons composable function and set it as the buttons component.
 * 4) We use top navigation bar and place close and back icons
 *
 * @param onBackButtonClicked - click action of back icon of the top nav bar
 * @param onCloseButtonClicked - click action of close icon of the top nav bar
 * @param titleText - title text
 * @param infoText - information text
 * @param imageComponent - composable placed as the image component
 * @param imageComponentBottomPadding specifies the variable bottom padding to be set to the image to lower or higher
 */
@Composable
fun ScreensCommonTemplate(
    onBackButtonClicked: (() -> Unit)? = null,
    onCloseButtonClicked: (() -> Unit)? = null,
    titleText: String? = null,
    infoText: String? = null,
    imageComponent: @Composable (() -> Unit)? = null,
    primaryButtonInfo: PrimaryButtonDetails? = null,
    secondaryButtonInfo: IButtonDetails? = null,
    imageComponentGuidelinesPercentage: ImageComponentGuidelinesPercentage = ImageComponentGuidelinesPercentage(),
    imageComponentBottomPadding: Dp = dimensionResource(R.dimen.padding_normal),
    screensInformationContainerBottomPadding: Dp? = null,
    textAndButtonsAlpha: Float = 1f,
    modifier: Modifier = Modifier,
    iconsTintColor: Color = PuraTheme.colors.onSurface,
    secondaryPrimaryButtonInfo: SecondaryPrimaryButtonDetails? = null
) {
    // verticalScroll lets the content scroll on short screens, and fillMaxSize makes the layout
    // cover the screen.
    ConstraintLayout(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // The buttons reference is only constrained when button info exists, so with no buttons it
        // stays unused and nothing may link to it.
        val (topBar, image, buttons, info) = createRefs()
        // Text and buttons are kept between guidelines set 6% in from each side, so their width
        // follows the screen width and not a fixed dp value.
        val endGuideline = createGuidelineFromEnd(0.06f)
        val startGuideline = createGuidelineFromStart(0.06f)
        // Image bounds fall back to the neighbouring components when no percentage is given
        val imageBottomGuideline = imageComponentGuidelinesPercentage.imageComponentBottomGuidelinePercentage
            ?.let { createGuidelineFromTop(it) } ?: info.top
        // Each percentage is a fraction of the layout height measured from the top. For example,
        // top 0.1f and bottom 0.5f make the image span from 10% to 50% of the height. A null value
        // links the image instead to topBar.bottom or info.top.
        val imageTopGuideline = imageComponentGuidelinesPercentage.imageComponentTopGuidelinePercentage
            ?.let { createGuidelineFromTop(it) } ?: topBar.bottom
        // Unlike top and bottom, the side bounds are always guidelines, so the percentage class
        // must always supply start and end values.
        val imageStartGuideline =
            createGuidelineFromStart(imageComponentGuidelinesPercentage.imageComponentStartGuidelinePercentage)
        val imageEndGuideline =
            createGuidelineFromEnd(imageComponentGuidelinesPercentage.imageComponentEndGuidelinePercentage)
        // The padding comes after constrainAs, so it sits inside the constrained bounds and pushes
        // the image content up from its bottom anchor.
        Box(
            modifier = Modifier
                .constrainAs(image) {
                    start.linkTo(imageStartGuideline)
                    end.linkTo(imageEndGuideline)
                    bottom.linkTo(imageBottomGuideline)
                    top.linkTo(imageTopGuideline)
                }
                .padding(bottom = imageComponentBottomPadding)
        ) {
            // With no imageComponent the Box stays empty but is still constrained, so the other
            // references keep their links.
            imageComponent?.invoke()
        }
        // zIndex(1f) draws the bar above its siblings, so an image whose top guideline reaches
        // into the bar area stays beneath the icons.
        TopNavigationBar(
            modifier = Modifier
                .constrainAs(topBar) {
                    top.linkTo(parent.top)
                }
                .zIndex(1f),
            onCloseClick = onCloseButtonClicked,
            onBackClick = onBackButtonClicked,
            iconsTintColor = iconsTintColor
        )
        // An explicit screensInformationContainerBottomPadding always wins. Otherwise, with no
        // primary or secondary info the text gets padding80 above the screen bottom, and with
        // either button present it gets paddingNone because the buttons follow directly.
        val infoContainerBottomPadding = screensInformationContainerBottomPadding ?: if (primaryButtonInfo == null && secondaryButtonInfo == null) PuraTheme.globalDimens.padding80 else PuraTheme.globalDimens.paddingNone
        // The alpha comes before constrainAs and only changes drawing, so fading the text and
        // buttons never shifts the layout.
        ScreensInformationTemplate(
            modifier = Modifier
                .alpha(textAndButtonsAlpha)
                .constrainAs(info) {
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                    // With no button info, the buttons ref is never constrained, so the text is
                    // anchored to the parent bottom instead of to the buttons.
                    if (primaryButtonInfo == null && secondaryButtonInfo == null) {
                        bottom.linkTo(parent.bottom)
                    } else {
                        bottom.linkTo(buttons.top)
                    }
                }.padding(
                    bottom = infoContainerBottomPadding,
                ),
            titleText = titleText,
            infoText = infoText
        )
        // secondaryPrimaryButtonInfo alone does not trigger the button block. Either primary or
        // secondary info must be non-null, and this condition has to match the bottom link chosen
        // above.
        if (primaryButtonInfo != null || secondaryButtonInfo != null) {
            ScreensButtonsTemplate(
                modifier = Modifier
                    .alpha(textAndButtonsAlpha)
                    .constrainAs(buttons) {
                        // info.bottom links to buttons.top while buttons.top links to info.bottom,
                        // so the two form a chain whose bottom end is the parent bottom.
                        top.linkTo(info.bottom)
                        bottom.linkTo(parent.bottom)
                    },
                primaryButtonInfo = primaryButtonInfo,
                secondaryButtonInfo = secondaryButtonInfo,
                secondaryPrimaryButtonInfo = secondaryPrimaryButtonInfo
            )
        }
    }
}

/**
 * @param primaryButtonInfo - used to set the content and action for the primary button
 * @param secondaryButtonInfo - used to set the content and action for the secondary button
 * @param secondaryPrimaryButtonInfo - used to set the content and action for the button placed below the primary button
 */
@Composable
fun ScreensButtonsTemplate(
    modifier: Modifier,
    primaryButtonInfo: PrimaryButtonDetails? = null,
    secondaryButtonInfo: IButtonDetails? = null,
    secondaryPrimaryButtonInfo: SecondaryPrimaryButtonDetails? = null
) {
    // Lays out the primary button block above an optional underlined secondary text button. One
    // progress state, taken from the primary info, drives both of them.
    ConstraintLayout(
        modifier = modifier,
    ) {
        val (primary, secondary) = createRefs()
        // Without primary info both flags fall back to false, so the secondary button then follows
        // only its own isEnabled.
        val showProgressIndicator = primaryButtonInfo?.showProgressIndicator ?: false
        val disableButtonOnProgress = primaryButtonInfo?.disableButtonOnProgress ?: false

        // The primary block below is rendered only when primaryButtonInfo is non-null; the
        // secondary text button follows its own info.
        primaryButtonInfo?.let {
            val contentDescription = it.contentDescription
            // topPadding and bottomPadding hold dimension resource ids, which dimensionResource
            // resolves to dp here.
            val primaryModifier = Modifier
                .constrainAs(primary) {
                    // The primary block sits above the secondary button, or at the bottom without it.
                    bottom.linkTo(if (secondaryButtonInfo != null) secondary.top else parent.bottom)
                }
                .padding(
                    top = dimensionResource(it.topPadding),
                    bottom = dimensionResource(it.bottomPadding)
                )
                .semantics { contentDescription?.let { this.contentDescription = it } }
            // The lambda is shared by both button branches below, so the label and progress
            // indicator look the same whether the button is filled or outlined.
            val buttonContent: @Composable () -> Unit = {
                ButtonTextWithProgressIndicator(
                    text = it.text,
                    showProgressIndicator = showProgressIndicator
                )
            }
            // The filled primary button sends its action through this debouncer, created with
            // debounceTimeMillis 1000.
            val debouncer = rememberClickDebouncer(debounceTimeMillis = 1000L)

            Column(
                modifier = primaryModifier
            ) {
                // Only ButtonType.FILLED_BUTTON takes the filled branch with the debounced action
                // and filled colours. Every other type falls to OutlinedButton, which calls the
                // action directly.
                if (it.buttonType == ButtonType.FILLED_BUTTON) {
                    FilledButton(
                        onClick = { debouncer.debounce { it.action() } },
                        enabled = if (showProgressIndicator && disableButtonOnProgress) false else it.isEnabled,
                        colors = PuraButtonDefaults.filledButtonColors(),
                        content = { buttonContent() }
                    )
                } else {
                    OutlinedButton(
                        onClick = { it.action() },
                        enabled = if (showProgressIndicator && disableButtonOnProgress) false else it.isEnabled,
                        content = { buttonContent() }
                    )
                }

                // This extra button sits inside the primary Column, so it appears only when
                // primaryButtonInfo is non-null, with paddingNormal above it. Its enabled state
                // ignores the progress flags.
                secondaryPrimaryButtonInfo?.let { secondaryPrimary ->
                    val enabled = secondaryPrimary.isEnabled
                    val modifierConstrain = Modifier
                        .padding(top = PuraTheme.globalDimens.paddingNormal)
                    if (secondaryPrimary.buttonType == ButtonType.FILLED_BUTTON) {
                        FilledButton(
                            onClick = { secondaryPrimary.action() },
                            modifier = modifierConstrain,
                            enabled = enabled,
                            content = { Text(text = secondaryPrimary.text) }
                        )
                    } else {
                        OutlinedButton(
                            onClick = { secondaryPrimary.action() },
                            modifier = modifierConstrain,
                            enabled = enabled,
                            content = { Text(text = secondaryPrimary.text) }
                        )
                    }
                }
            }
        }

        secondaryButtonInfo?.let { secondaryButton ->
                val contentDescription = secondaryButton.contentDescription
                // The secondary button is disabled whenever the progress indicator shows, whatever
                // disableButtonOnProgress says. Its colours switch to grey_disabled at the same
                // time, so the look matches the disabled state.
                val enabled = if (showProgressIndicator) false else secondaryButton.isEnabled
                val textButtonColors =
                    if (showProgressIndicator) PuraButtonDefaults.textButtonColors(
                        colorResource(id = R.color.grey_disabled)
                    ) else PuraButtonDefaults.textButtonColors()
                // The primary block links its bottom to secondary.top, so these two together stack
                // the primary block directly above this button.
                TextButton(
                    onClick = { secondaryButton.action() },
                    modifier = Modifier
                        .constrainAs(secondary) {
                            // The secondary button is pinned to the bottom of the buttons layout.
                            bottom.linkTo(parent.bottom)
                        }
                        .semantics {
                            // The semantic description is set only when one is provided, so screen
                            // readers otherwise fall back to the button text.
                            contentDescription?.let { this.contentDescription = it }
                        }
                        .padding(
                            top = dimensionResource(R.dimen.padding_xsmall),
                            bottom = dimensionResource(R.dimen.padding_large)
                        ),
                    enabled = enabled,
                    colors = textButtonColors,
                    content = { UnderlinedButtonTextNew(text = secondaryButton.text) }
                )
            }
    }
}

/**
 * Buttons layout where second button is a TextButton
 */
@Composable
fun ScreensButtonsTemplateRefreshVersion(
    modifier: Modifier,
    primaryButtonInfo: PrimaryButtonDetails? = null,
    secondaryButtonInfo: IButtonDetails? = null,
    whiteDesign: Boolean = false
) {
    // whiteDesign swaps in white containers with black content, steel grey for a disabled
    // container, and white for disabled content. Otherwise the filled defaults are used.
    val buttonColors = if (whiteDesign) {
        ButtonColors(
            contentColor = colorResource(R.color.pura_black),
            containerColor = colorResource(R.color.white),
            disabledContentColor = colorResource(R.color.white),
            disabledContainerColor = colorResource(R.color.grey_steel)
        )
    } else {
        PuraButtonDefaults.filledButtonColors()
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A small spacer always heads the column, so the first button keeps the same gap whichever
        // buttons are present.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        primaryButtonInfo?.let {
            // This uses the same rule as ScreensButtonsTemplate written another way. For example,
            // isEnabled true, disableButtonOnProgress true and showProgressIndicator true gives
            // false. The value is only recomputed when a primaryButtonInfo not equal to the
            // previous one arrives.
            val enabled = remember(primaryButtonInfo) {
                it.isEnabled && (!it.disableButtonOnProgress || !it.showProgressIndicator)
            }
            FilledButton(
                onClick = it.action,
                enabled = enabled,
                colors = buttonColors,
                modifier = Modifier.fillMaxWidth()
            ) {
                ButtonTextWithProgressIndicator(
                    text = it.text,
                    showProgressIndicator = it.showProgressIndicator,
                    style = PuraTheme.typography.button.copy(
                        color = if (enabled) buttonColors.contentColor else buttonColors.disabledContentColor
                    )
                )
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        }
        secondaryButtonInfo?.let {
            // In the white design the underlined label is recoloured white. Otherwise
            // bodySmallSemiBold keeps its own colour.
            val underlineTextStyle =
                if (whiteDesign) PuraTheme.typography.bodySmallSemiBold.copy(color = colorResource(
                    id = R.color.white
                )) else PuraTheme.typography.bodySmallSemiBold
            TextButton(
                onClick = it.action,
                enabled = it.isEnabled
            ) {
                UnderlinedButtonTextNew(
                    text = it.text,
                    style = underlineTextStyle
                )
            }
            // After the text button a padding32 gap closes the column.
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
        }

        // Without a secondary button a taller padding40 gap closes the column, standing in for the
        // text button and its spacer.
        if (secondaryButtonInfo == null) {
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ScreensCommonTemplatePreview() {
    // The template is wrapped in PuraTheme because its defaults read PuraTheme colours and
    // dimensions.
    PuraTheme {
        // With no button info, this preview shows the info column linked to the parent bottom with
        // the padding80 gap.
        ScreensCommonTemplate(
            onBackButtonClicked = {},
            onCloseButtonClicked = {},
            titleText = null,
            infoText = null,
            imageComponent = null,
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ScreensCommonTemplatePreviewNoButtons() {
    PuraTheme {
        // Renders the same arguments as the first preview, so the text block again sits on the
        // parent bottom with padding80.
        ScreensCommonTemplate(
            onBackButtonClicked = {},
            onCloseButtonClicked = {},
            titleText = null,
            infoText = null,
            imageComponent = null,
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ScreensCommonTemplatePreviewTwoButtons() {
    PuraTheme {
        // Passes no button details either, so ScreensButtonsTemplate is not composed here.
        ScreensCommonTemplate(
            onBackButtonClicked = {},
            onCloseButtonClicked = {},
            titleText = null,
            infoText = null,
            imageComponent = null,
        )
    }
}

/**
 * This template defines the text layout to be placed inside the screens common template
 *
 * @param titleColor - the text color of the title and the information text
 * @param titleText - the title text
 * @param infoText - the information text
 * @param textAlign - the alignment of the information text
 */
@Composable
fun ScreensInformationTemplate(
    modifier: Modifier = Modifier,
    titleColor: Color = colorResource(R.color.black),
    titleText: String? = null,
    infoText: String? = null,
    textAlign: TextAlign = TextAlign.Center
) {
    // Arrangement.Bottom packs the texts at the bottom of any extra height. titleColor colours
    // both texts, the title is always centred, and textAlign applies to the info text alone.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null title or info text adds nothing, and if both are null the Column is empty but
        // keeps its modifier padding.
        titleText?.let {
            Text(
                text = it,
                modifier = Modifier
                    .fillMaxWidth(),
                style = PuraTheme.typography.headerSmall.copy(color = titleColor),
                textAlign = TextAlign.Center
            )
        }
        // The top padding on the info text is the only gap between it and the title, and it
        // applies even when there is no title.
        infoText?.let {
            Text(
                text = it,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(R.dimen.default_vertical_padding_body)),
                style = PuraTheme.typography.body.copy(color = titleColor),
                textAlign = textAlign
            )
        }
    }
}
