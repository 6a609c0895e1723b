/*
 * Draws a one-line card with a trailing chevron and ties it to a modal bottom sheet. The card sits
 * inside the content slot of ModalBottomSheetLayout, and the sheet shares one state object with
 * it. A tap on the card either shows the sheet, filled by expandedContent, or calls onClick.
 * expandedContent is handed a callback that hides the sheet again, so it can close itself. The
 * default colors read textColor, so textColor must stay declared before colors. Two previews
 * render a sample card with sheet content on a tablet and on a phone.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.launch
import com.daldevio.base.R.color as ColorRes
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes

/**
 * Composable function to render an expandable card.
 *
 * Clicking the card opens a modal bottom sheet with [expandedContent] if it is non-null,
 * otherwise [onClick] is invoked if it is non-null.
 */
@Composable
fun ExpandableCard(
    cardText: String,
    textColor: Color = colorResource(ColorRes.expandable_card_text_default_color),
    colors: CardColors = CardColors(
        containerColor = colorResource(ColorRes.expandable_card_default_color),
        contentColor = textColor,
        disabledContainerColor = PuraTheme.colors.background,
        disabledContentColor = PuraTheme.colors.background
    ),
    shape: RoundedCornerShape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge),
    modifier: Modifier = Modifier,
    sheetShape: Shape = RoundedCornerShape(
        topStart = dimensionResource(id = DimenRes.corner_radius_x_x_xlarge),
        topEnd = dimensionResource(id = DimenRes.corner_radius_x_x_xlarge)
    ),
    expandedContent: (@Composable ((() -> Unit)?) -> Unit)? = null,
    onClick: (() -> Unit)? = null
) {
    // This scope belongs to the composition, so sheet animations launched from it are cancelled if
    // the card leaves the screen.
    val scope = rememberCoroutineScope()
    // This one remembered state is shared by the layout and by both callbacks below, so showing
    // and hiding always act on the same sheet. It starts as Hidden.
    val modalBottomSheetState: ModalBottomSheetStateWrapper =
        rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, false)
    // hide() runs inside launch, so this callback returns at once. That lets it serve as a plain
    // () -> Unit for onDismiss and for expandedContent.
    val hideBottomSheet: () -> Unit = { scope.launch { modalBottomSheetState.hide() } }
    // Built the same way as hideBottomSheet, so the click handler can open the sheet without being
    // a coroutine itself.
    val showBottomSheet: () -> Unit = { scope.launch { modalBottomSheetState.show() } }

    // The caller's modifier is applied to the Card, not to this layout. The Box fills the
    // available space and aligns the Card to BottomCenter, which overrides the Box's TopStart
    // alignment. Inside the Row, the text takes weight 3 and the chevron weight 1. In a 400dp row,
    // the text gets 300dp and ellipsizes past one line, and the chevron is pushed to the end of
    // the remaining 100dp. When expandedContent is null, the sheet content is empty.
    ModalBottomSheetLayout(
        sheetContent = {
            expandedContent?.invoke(hideBottomSheet)
        },
        sheetState = modalBottomSheetState,
        sheetShape = sheetShape,
        modifier = Modifier.height(IntrinsicSize.Max),
        onDismiss = hideBottomSheet,
        content = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
                content = {
                    Card(
                        modifier = modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(PuraTheme.globalDimens.paddingNormal)
                            .clickable(onClick = {
                                // The bottom sheet takes precedence over the custom click handler
                                when {
                                    // Only whether expandedContent is null is checked here. When
                                    // it is set, onClick never runs, even if it was also passed.
                                    expandedContent != null -> showBottomSheet.invoke()
                                    // onClick is a read-only parameter, so the null check lets it
                                    // be called directly. The when has no else branch. With both
                                    // lambdas null, the card still reacts to clicks but does
                                    // nothing.
                                    onClick != null -> onClick.invoke()
                                }
                            })
                            .animateContentSize(),
                        content = {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(PuraTheme.globalDimens.paddingLarge),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                                content = {
                                    // Expandable Card Header
                                    Text(
                                        text = cardText,
                                        modifier = Modifier
                                            .weight(3f)
                                            .fillMaxWidth()
                                            .padding(end = PuraTheme.globalDimens.paddingXsmall),
                                        textAlign = TextAlign.Start,
                                        color = textColor,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                        style = PuraTheme.typography.body
                                    )

                                    // Chevron Icon
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .fillMaxWidth(),
                                        contentAlignment = Alignment.CenterEnd,
                                        content = {
                                            Image(
                                                painterResource(
                                                    id = DrawableRes.ic_chevron_up_thin
                                                ),
                                                contentDescription = "",
                                                contentScale = ContentScale.FillBounds,
                                                modifier = Modifier.wrapContentSize(),
                                                colorFilter = ColorFilter.tint(textColor)
                                            )
                                        }
                                    )
                                }
                            )
                        },
                        shape = shape,
                        colors = colors
                    )
                }
            )
        }
    )
}

/**
 * Both annotations stack on one function, so the same card renders twice, once on the Nexus 7
 * device and once on the pixel_6_pro device.
 */
@Preview(showSystemUi = true, showBackground = true, device = "id:Nexus 7")
@Preview(showSystemUi = true, showBackground = true, device = "id:pixel_6_pro")
@Composable
private fun DiffuserFragranceInfoCarV1ContentPreview() {
    // The card's defaults and the sample text read PuraTheme colors, dimensions and typography, so
    // the preview renders inside PuraTheme.
    PuraTheme {
        // Only expandedContent is passed, so tapping the card opens the sheet. The lambda ignores
        // the hide callback it receives, so here the sheet closes only through the layout's
        // onDismiss.
        ExpandableCard(
            cardText = "How does this look?",
            expandedContent = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .defaultMinSize(minHeight = 415.dp)
                ) {
                    // The body style's font family, size, line height and letter spacing are
                    // copied field by field, while the weight is set to Normal and the color to
                    // primary. The enclosing Box has a 415dp minimum height, so the sheet is at
                    // least that tall even though the text takes at most three lines.
                    Text(
                        text = "I don't know. It looks alright.",
                        fontFamily = PuraTheme.typography.body.fontFamily,
                        fontWeight = FontWeight.Normal,
                        fontSize = PuraTheme.typography.body.fontSize,
                        lineHeight = PuraTheme.typography.body.lineHeight,
                        letterSpacing = PuraTheme.typography.body.letterSpacing,
                        color = PuraTheme.colors.primary,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(PuraTheme.globalDimens.paddingLarge),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                }
            }
        )
    }
}
