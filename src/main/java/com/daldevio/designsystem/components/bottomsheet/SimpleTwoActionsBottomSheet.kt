/*
 * Renders a bottom sheet body with a title, a description and two action buttons, all styled from
 * PuraTheme. An outer column paints the theme background and adds extra-large top padding. An
 * inner column indents the two texts, and the buttons go to ScreensButtonsTemplate outside that
 * inner column.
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
import com.daldevio.designsystem.components.ScreensButtonsTemplate
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.IButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails

@Composable
fun SimpleTwoActionsBottomSheet(
    title: String,
    description: String,
    primaryButtonDetails: PrimaryButtonDetails,
    secondaryButtonDetails: IButtonDetails
) {
    Column(
        modifier = Modifier
            .background(PuraTheme.colors.background)
            .padding(top = PuraTheme.globalDimens.paddingXlarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Horizontal padding applies only to the text block, so the buttons below are not indented
        // by it and keep whatever spacing ScreensButtonsTemplate gives them.
        Column(
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = PuraTheme.typography.bodyXLarge,
            )

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

            Text(
                text = description,
                style = PuraTheme.typography.body,
            )
        }

        // The primary and secondary details are passed by position in this order, and
        // wrapContentHeight lets the button area take only the height its content needs.
        ScreensButtonsTemplate(
            Modifier.wrapContentHeight(),
            primaryButtonDetails,
            secondaryButtonDetails,
        )
    }
}
