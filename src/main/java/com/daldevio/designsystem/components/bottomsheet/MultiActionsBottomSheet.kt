/*
 * Lays out a bottom sheet body: a title, a description, optional HTML text and a button area, all
 * on the theme background. The outer column holds the background and the top padding. A nested
 * column adds horizontal padding only around the text block, so the button area below it takes the
 * outer column's full width. The three button arguments go unchanged to ScreensButtonsTemplate,
 * which decides how they appear.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import com.daldevio.designsystem.components.HtmlTextView
import com.daldevio.designsystem.components.ScreensButtonsTemplate
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.IButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails
import com.daldevio.designsystem.utility.nonScaledSp

@Composable
fun MultiActionsBottomSheet(
    title: String,
    description: String,
    htmlText: String? = null,
    primaryButton: PrimaryButtonDetails? = null,
    buttonDetails: IButtonDetails? = null,
    secondaryPrimaryButton: SecondaryPrimaryButtonDetails? = null
) {
    // Outer column: its background covers both the text block and the button area, and no bottom
    // padding is applied here.
    Column(
        Modifier
            .background(PuraTheme.colors.background)
            .padding(top = PuraTheme.globalDimens.paddingXlarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Text applies the explicit fontSize over the style's own size, so only the size comes
            // from nonScaledSp while the style's other attributes still apply.
            Text(
                text = title,
                fontSize = PuraTheme.typography.bodyXLarge.fontSize.nonScaledSp,
                style = PuraTheme.typography.bodyXLarge
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            Text(
                text = description,
                fontSize = PuraTheme.typography.body.fontSize.nonScaledSp,
                style = PuraTheme.typography.body
            )
            // When htmlText is null, nothing is drawn here, so by default the block is just the
            // title and description; the HTML body uses the body size but in italic.
            htmlText?.let {
                HtmlTextView(
                    htmlString = it,
                    fontSize = PuraTheme.typography.body.fontSize.nonScaledSp,
                    fontStyle = FontStyle.Italic,
                    textStyle = PuraTheme.typography.body
                )
            }
        }
        // Each button argument may be null and is passed on in the order it was received.
        ScreensButtonsTemplate(
            Modifier.wrapContentHeight(),
            primaryButton,
            buttonDetails,
            secondaryPrimaryButton
        )
    }
}
