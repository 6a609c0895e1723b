/*
 * Builds a reusable tips screen: a scrolling list holding a title, an optional description and
 * numbered tip rows, with a button area below it. TipsScreenTemplate reads its text from
 * TipsDetails and its spacing and type from PuraTheme, then hands both button details to
 * ScreensButtonsTemplate. The preview renders a sample with two tips.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.IButtonDetails
import com.daldevio.designsystem.utility.MultipleScreenSizePreview
import com.daldevio.designsystem.utility.PrimaryButtonDetails

import com.daldevio.base.R

@MultipleScreenSizePreview
@Composable
@Preview(
    device = "id:pixel_4",
    fontScale = 1.3f,
    name = "PIXEL_4_LARGE_FONT", showBackground = true,
)
/**
 * Passes only tipsDetails, so the defaults apply: tips are shown, fillSpace is false and both
 * button details are null.
 */
internal fun DeviceSetupTipsMiniScreenPreview() {
    PuraTheme {
        TipsScreenTemplate(
            tipsDetails = TipsDetails("Tips", "Tips description", listOf("Tip one", "Tip two")),
        )
    }
}

/**
 * I will show you some tips to [^_]
 * (empty space)
 * * **Tip One** [^_]
 * Description
 *
 * * **Tip One** [^_]
 * Description
 * (Empty Space)
 * (Primary Button)
 */
@Composable
fun TipsScreenTemplate(
    tipsDetails: TipsDetails,
    primaryButtonDetails: PrimaryButtonDetails? = null,
    secondaryButtonDetails: IButtonDetails? = null,
    fillSpace: Boolean = false,
    showTips: Boolean = true
) {
    // A style set on the TipsDetails wins; otherwise headerSmall is used with its line height
    // replaced by bodyXLarge's.
    val tipsScreenTitleStyle =
        tipsDetails.tipsScreenTitleStyle ?: PuraTheme.typography.headerSmall.copy(
            lineHeight = PuraTheme.typography.bodyXLarge.lineHeight,
        )

    // Padding comes before background in the chain, so the vertical padding band is left outside
    // the painted background.
    Column(
        modifier = Modifier
            .padding(vertical = PuraTheme.globalDimens.paddingLarge)
            .fillMaxWidth()
            .background(colorResource(id = R.color.background)),
        horizontalAlignment = Alignment.Start,
    ) {
        // Weight is taken only after the unweighted buttons are measured; with fillSpace true the
        // list stretches to all remaining height, and with it false the list may be shorter, so
        // the buttons sit right under the content.
        LazyColumn(
            modifier = Modifier
                .weight(2f, fillSpace)
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        ) {
            // Title and description share one lazy item, so they scroll together as the first
            // entry.
            item {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        text = tipsDetails.tipsScreenTitle,
                        textAlign = TextAlign.Start,
                        style = tipsScreenTitleStyle,
                    )
                    // With showTips false, only the title is shown; the description and tip rows
                    // are both dropped.
                    if (showTips) {
                        // A null description adds no text and no padding.
                        tipsDetails.tipsScreenDescription?.let {
                            Text(
                                text = it,
                                modifier = Modifier.padding(
                                    top = PuraTheme.globalDimens.defaultVerticalPaddingBody,
                                    bottom = PuraTheme.globalDimens.paddingSmall,
                                ),
                                textAlign = TextAlign.Start,
                                style = PuraTheme.typography.body,
                            )
                        }
                    }
                }
            }

            if (showTips) {
                val tipsList = tipsDetails.tipsList
                // Index is zero-based, so the tip number adds one: "Tip two" at index 1 is shown
                // as "2".
                itemsIndexed(items = tipsList) { index, item ->
                    Box(
                        modifier = Modifier.padding(
                            top = PuraTheme.globalDimens.paddingNormal,
                            bottom = PuraTheme.globalDimens.paddingSmall,
                        ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Text and stroke colors come from fixed color resources, not from
                        // PuraTheme.
                        TipText(
                            tipNumber = (index + 1).toString(),
                            tipDescriptionText = item,
                            textColor = colorResource(id = R.color.white),
                            strokeColor = colorResource(id = R.color.black),
                            verticalAlignment = Alignment.Top,
                        )
                    }
                }
            }
        }

        // Kept outside the LazyColumn, so the buttons stay in place while the tips scroll.
        ScreensButtonsTemplate(
            modifier = Modifier.wrapContentHeight(),
            primaryButtonInfo = primaryButtonDetails,
            secondaryButtonInfo = secondaryButtonDetails,
        )
    }
}
