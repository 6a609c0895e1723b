/*
 * Renders an informational sheet body: a tinted icon, a title and an HTML-formatted description,
 * stacked top-to-bottom and start-aligned in a padded column. The color parameter tints only the
 * icon and the title. The description keeps its own color resource and font, with sizes taken from
 * dimension resources. A preview shows the sheet with default arguments inside the app theme.
 */
package com.daldevio.designsystem.components.autoalternatefragrances

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.components.HtmlTextView
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.theme.apercuPro
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.base.R

@Composable
fun AutoAlternateFragrancesInfoSheet(
    color: Color = PuraTheme.colors.textPrimary
) {
    // The two padding modifiers add up: the first gives paddingLarge on the left and right only,
    // and the second adds paddingLarge above and padding48 below, so all vertical inset comes from
    // the second.
    Column(
        modifier = Modifier.padding(
            vertical = 0.dp,
            horizontal = PuraTheme.globalDimens.paddingLarge
        ).padding(
                start = 0.dp,
                top = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.padding48,
                end = 0.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tinting with the same color as the title keeps the icon and heading matched when a
        // caller passes a different color.
        Image(
            painter = painterResource(R.drawable.ic_auto_alternate_fragrances),
            contentDescription = stringResource(R.string.cd_auto_alternate_fragrances_image),
            modifier = Modifier.size(PuraTheme.globalDimens.autoAlternateFragrancesInfoSheetIconSize),
            colorFilter = ColorFilter.tint(color),
        )

        // A paddingNormal gap separates the icon from the title, while the smaller paddingSmall
        // gap below keeps the title close to its description.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
        Text(
            text = stringResource(R.string.auto_alternate_fragrances_info_sheet_title),
            color = color,
            overflow = TextOverflow.Ellipsis,
            style = PuraTheme.typography.bodyXLarge
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        // Font size and line height come from dimension resources through fontDimenResource, and
        // the color is a fixed resource, so the color parameter does not reach this text.
        HtmlTextView(
            stringResource(R.string.auto_alternate_fragrances_info_sheet_description),
            textStyle = TextStyle(
                fontSize = fontDimenResource(R.dimen.font_size_body),
                lineHeight = fontDimenResource(R.dimen.line_height_body_v3),
                fontFamily = apercuPro,
                color = colorResource(R.color.diffuser_low_fragrance_description_default_text_color),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start
            )
        )
    }
}

/**
 * The default color argument reads PuraTheme.colors, so the preview calls the sheet inside
 * PuraTheme.
 */
@Preview(showBackground = true)
@Composable
private fun AutoAlternateFragrancesInfoSheetPreview() {
    PuraTheme {
        AutoAlternateFragrancesInfoSheet()
    }
}
