/*
 * Lays out a full-width navigation row with a one-line label on the left and a chevron icon on the
 * right. Both use the same colour, and tapping either one calls the same callback. The width is
 * split by weight, three parts for the label and one for the icon's box, and the row adds only
 * vertical padding.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * The caller's modifier comes first in the chain, so its settings are applied outside the row's
 * own wrap-height, full-width and vertical padding.
 */
@Composable
fun NavigationSection(
    modifier: Modifier = Modifier,
    navigationText: String,
    color: Color,
    onNavigateToClicked: () -> Unit
) {
    Row(
        modifier = modifier
            .wrapContentHeight()
            .fillMaxWidth().padding(
                vertical = PuraTheme.globalDimens.paddingLarge
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label takes three of four weight parts, so in a 400dp wide row it gets 300dp; longer
        // text is cut to one line and ends with an ellipsis.
        Text(
            text = navigationText,
            modifier = Modifier.run{
                // The clickable modifier comes before padding, so the tap area also covers the end
                // padding that separates the label from the icon.
                this
                    .clickable(
                        onClick = {
                            onNavigateToClicked()
                        }
                    )
                    .weight(weight = 3f)
                    .fillMaxWidth().padding(
                        end = PuraTheme.globalDimens.paddingXsmall
                    )
            },
            color = color,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PuraTheme.typography.body,
        )
        // The box takes the remaining quarter of the width and aligns its content to the end,
        // which keeps the chevron flush right however long the label is.
        Box(
            modifier = Modifier.run {
                this
                    .weight(weight = 1f)
                    .fillMaxWidth()
            },
            contentAlignment = Alignment.CenterEnd
        ) {
            // Only the icon itself is clickable, not the empty part of its box; the tint filter
            // makes the icon match the label's colour.
            Image(
                painter = painterResource(R.drawable.ic_chevron_right_thin),
                contentDescription = stringResource(R.string.cd_more_info_btn),
                modifier = Modifier
                    .wrapContentSize()
                        .clickable(
                            onClick = { onNavigateToClicked() },
                        ),
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(color)
            )
        }
    }
}
