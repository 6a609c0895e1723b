/*
 * Builds a Compose screen for reset instructions. An image sits under the top navigation bar, a
 * header, description and numbered tips scroll in the middle, and a primary button with an
 * optional secondary text button stays below the scrolling part. Callers pass ButtonConfig values,
 * which the two details helpers can build with resource strings as defaults. The scroll state
 * feeds topFadeTarget and bottomFadeTarget through derived state, and verticalFadingEdges uses the
 * two results as gradient stops that fade the scrolling content into the background colour.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.TipText
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getScreenHeight
import com.daldevio.designsystem.utility.ButtonDetails as ButtonConfig
import com.daldevio.base.R

/**
 * Default arguments call stringResource, so this must be called during composition. Inside the
 * template, the content description built here is replaced by the shared one, because
 * applySecondaryButtonSemantics assigns that description last.
 */
@Composable
fun resetButtonScreenSecondaryButtonDetails(
    onClick: () -> Unit,
    str: String = stringResource(R.string.soft_reset_diffuser_iam_still_having_issues),
    cd: String = stringResource(R.string.cd_iam_still_having_issues)
) =
    ButtonConfig(str, onClick, contentDescription = cd)

@Composable
fun ResetButtonScreenTemplate(
    image: @Composable () -> Unit,
    header: String,
    description: String,
    tipsRes: List<Int>,
    showDarkTipText: Boolean,
    showSolidPrimaryButton: Boolean,
    primaryButtonDetails: ButtonConfig,
    secondaryButtonDetails: ButtonConfig?,
    modifier: Modifier = Modifier,
    helpButtonOnClick: (() -> Unit)? = null,
    closeButtonOnClick: (() -> Unit)? = null
) {
    val verticalPaddingVerySmall = dimensionResource(R.dimen.padding_xsmall)
    val verticalPaddingSmall = dimensionResource(R.dimen.padding_small)
    val verticalPaddingNormal = dimensionResource(R.dimen.padding_normal)
    val verticalPaddingLarge = dimensionResource(R.dimen.padding_large)
    val verticalPaddingVeryLarge = dimensionResource(R.dimen.padding_xlarge)
    // This value is the gap between tips, not title padding. A screen height of 700 or less gets
    // the normal padding and 701 gets the large one.
    val verticalPaddingTitle =
        if (getScreenHeight() <= 700) {
            verticalPaddingNormal
        } else {
            verticalPaddingLarge
        }
    val backgroundColor = colorResource(R.color.background)
    val scrollState = rememberScrollState()
    // derivedStateOf reads scrollState.value but only notifies readers when the computed alpha
    // changes, for example from 0f to 0.05f. Scrolling further within the content does not
    // recompose for every pixel. Both states are remembered so the derivations survive
    // recomposition.
    val topFadeAlpha by
        remember {
            derivedStateOf { topFadeTarget(scrollState) }
        }
    val bottomFadeAlpha by
        remember {
            derivedStateOf { bottomFadeTarget(scrollState) }
        }
    // The caller's modifier is chained after fillMaxWidth and background, so the full-width
    // background is always applied and the caller's modifier only adds to it.
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .background(backgroundColor)
                .then(modifier)
    ) {
        // The navigation bar is declared after the image, so the Box draws it on top of the image.
        Box(modifier = Modifier.fillMaxWidth()) {
            image()
            TopNavigationBar(onCloseClick = closeButtonOnClick)
        }
        // weight(1f) gives this column only the height left over after the image and buttons, so
        // the buttons stay visible below it. The fading modifier comes before verticalScroll, so
        // the gradient stays fixed to the visible viewport while the content moves underneath.
        Column(
            modifier =
                Modifier.verticalFadingEdges(topFadeAlpha, bottomFadeAlpha, backgroundColor)
                    .weight(1f)
                    .verticalScroll(scrollState)
        ) {
            Spacer(modifier = Modifier.height(verticalPaddingVerySmall))
            Text(
                text = header,
                style = PuraTheme.typography.headerMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = verticalPaddingLarge)
            )
            // Padding arguments are start, top, end and bottom, in that order.
            Text(
                text = description,
                style = PuraTheme.typography.body,
                textAlign = TextAlign.Center,
                modifier =
                    Modifier.padding(
                        verticalPaddingLarge,
                        dimensionResource(R.dimen.default_vertical_padding_body),
                        verticalPaddingLarge,
                        verticalPaddingNormal
                    )
            )
            Column(
                modifier = Modifier.padding(start = verticalPaddingNormal, end = verticalPaddingVeryLarge),
                verticalArrangement = Arrangement.spacedBy(verticalPaddingTitle)
            ) {
                // With dark tip text, tips use black text and a colorResource(R.color.cream) circle. Otherwise they
                // use white text and a black circle. Circle text is black in both cases.
                val circleColor =
                    if (showDarkTipText) {
                        colorResource(R.color.cream)
                    } else {
                        colorResource(R.color.black)
                    }
                val tipTextColor =
                    if (showDarkTipText) {
                        colorResource(R.color.black)
                    } else {
                        colorResource(R.color.white)
                    }

                // Tips are numbered from 1 by formatting index + 1 into the number string, so the
                // third resource shows as tip 3. An empty list draws no tips, but the spaced
                // column is still laid out.
                tipsRes.forEachIndexed { index, tip ->
                    TipText(
                        tipNumber = stringResource(R.string.wifi_setup_tip_number_text, index + 1),
                        tipDescriptionText = stringResource(tip),
                        textColor = tipTextColor,
                        circleColor = circleColor,
                    )
                }
            }
            Spacer(modifier = Modifier.height(verticalPaddingSmall))
        }
        // Captured here so the bottom spacer can size itself on whether the optional button is
        // drawn.
        val isSecondaryButtonVisible = secondaryButtonDetails != null

        // The semantics modifier is placed before the padding, so the description is attached to
        // the padded button node.
        ResetButtonPrimaryButton(
            showSolidColor = showSolidPrimaryButton,
            buttonDetails = primaryButtonDetails,
            modifier = Modifier
                .semantics { applyPrimaryButtonSemantics(primaryButtonDetails, this) }
                .padding(top = verticalPaddingNormal, bottom = verticalPaddingSmall)
        )

        // The secondary text button is added only when details are given. A null value leaves just
        // the primary button and the smaller bottom spacer.
        secondaryButtonDetails?.let { details ->
            val stillHavingIssuesContentDescription =
                stringResource(R.string.cd_iam_still_having_issues)
            TextButton(
                onClick = details.action,
                contentPadding = PaddingValues(verticalPaddingSmall),
                modifier = Modifier.semantics {
                    applySecondaryButtonSemantics(
                        details,
                        stillHavingIssuesContentDescription,
                        this
                    )
                }
            ) {
                ButtonText(details.text)
            }
        }
        // The bottom spacer is large when the secondary button is shown and normal when it is not.
        Spacer(
            modifier =
                Modifier.height(
                    if (isSecondaryButtonVisible) {
                        verticalPaddingLarge
                    } else {
                        verticalPaddingNormal
                    }
                )
        )
    }
}

@Composable
fun ResetButtonPrimaryButton(
    showSolidColor: Boolean,
    buttonDetails: ButtonConfig,
    modifier: Modifier = Modifier
) {
    // showSolidColor true selects FilledButton and false selects OutlinedButton. Both get the same
    // onClick, text and modifier.
    if (!showSolidColor) {
        OutlinedButton(onClick = buttonDetails.action, modifier = modifier) {
            ButtonText(text = buttonDetails.text)
        }
    } else {
        FilledButton(onClick = buttonDetails.action, modifier = modifier) {
            ButtonText(text = buttonDetails.text)
        }
    }
}

/**
 * The default label is the global continue string, and the default description is the matching
 * continue description. The fully qualified R here is the same class as the imported R.
 */
@Composable
fun resetButtonScreenPrimaryButtonDetails(
    onClick: () -> Unit,
    str: String = stringResource(com.daldevio.base.R.string.global_continue),
    cd: String = stringResource(R.string.cd_global_btn_continue)
) =
    ButtonConfig(str, onClick, contentDescription = cd)

/**
 * Any scroll offset above 0 returns 0.05f, which fades the top 5% of the viewport. At offset 0 it
 * returns 0f, so the top shows no fade.
 */
fun topFadeTarget(scrollState: ScrollState): Float {
    return if (scrollState.value > 0) 0.05f else 0f
}

/**
 * While more content lies below, this returns 0.94f, which fades the last 6% of the viewport. At
 * the end of the content, or when there is nothing to scroll (maxValue 0), it returns 1f and the
 * bottom shows no fade.
 */
fun bottomFadeTarget(scrollState: ScrollState): Float {
    return if (scrollState.canScrollForward && scrollState.value < scrollState.maxValue) {
        0.94f
    } else {
        1f
    }
}

/**
 * The width parameter is applied as the image's height in dp. The height parameter is the fraction
 * passed to fillMaxWidth, where 1f spans the full width and 0.5f spans half. ContentScale.Fit
 * keeps the aspect ratio inside those bounds.
 */
@Composable
fun ResetButtonMiniImage(
    width: Dp,
    modifier: Modifier = Modifier,
    height: Float = 1f,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_diffuser_reset_mini2),
            contentDescription =
                stringResource(
                    R.string.cd_device_setup_dialog_mini_diffuser_image
                ),
            modifier =
                Modifier
                    .align(Alignment.Center)
                    .height(width)
                    .fillMaxWidth(height),
            alignment = Alignment.BottomCenter,
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * paddingPrimarySmall sets the image's height, and the image spans the full width. Fit scaling
 * with BottomCenter alignment keeps the aspect ratio and rests the picture on the bottom of its
 * bounds.
 */
@Composable
fun ResetButtonPlusImage(
    paddingPrimarySmall: Dp,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_diffuser_reset_plus2),
            contentDescription =
                stringResource(
                    R.string.cd_device_setup_dialog_plus_diffuser_image
                ),
            modifier =
                Modifier
                    .align(Alignment.Center)
                    .height(paddingPrimarySmall)
                    .fillMaxWidth(),
            alignment = Alignment.BottomCenter,
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * FillWidth scales the image to the Box's width. Any extra height then follows from the aspect
 * ratio, with the image anchored to the top centre.
 */
@Composable
fun ResetButtonWallImage(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxWidth()
    ) {
        Image(
            painter = painterResource(R.drawable.ic_diffuser_reset_v4),
            contentDescription =
                stringResource(R.string.cd_device_setup_dialog_wall_diffuser_image),
            modifier = Modifier.align(Alignment.TopCenter),
            contentScale = ContentScale.FillWidth,
        )
    }
}

/**
 * The call site passes the lambda's own receiver, so the extension receiver and the receiver
 * parameter are the same object. A null description leaves the node's description untouched.
 */
private fun SemanticsPropertyReceiver.applyPrimaryButtonSemantics(
    buttonDetails: ButtonConfig,
    receiver: SemanticsPropertyReceiver,
) {
    with(receiver) {
        buttonDetails.contentDescription?.let { contentDescription = it }
    }
}

// The button's own description is applied first and then replaced by the shared one.
private fun SemanticsPropertyReceiver.applySecondaryButtonSemantics(
    buttonDetails: ButtonConfig,
    stillHavingIssuesContentDescription: String,
    receiver: SemanticsPropertyReceiver,
) {
    with(receiver) {
        buttonDetails.contentDescription?.let { contentDescription = it }
        contentDescription = stillHavingIssuesContentDescription
    }
}

/**
 * Fades the content into [color] over the top [top] and below the [bottom] fraction of its height (0 and 1: no fade).
 */
private fun Modifier.verticalFadingEdges(top: Float, bottom: Float, color: Color) = drawWithContent {
    drawContent()
    // Content is drawn first and the gradient rect is painted over it. With top 0.05 and bottom
    // 0.94, the colour fades out from 0% to 5% of the height, stays transparent until 94%, and
    // returns fully at 100%. With 0 and 1, only the single edge rows keep the colour, so no fade
    // is visible.
    drawRect(Brush.verticalGradient(0f to color, top to Color.Transparent, bottom to Color.Transparent, 1f to color))
}
