/*
 * Draws a one-row header with a rounded, bordered fragrance image loaded from a URL, followed by a
 * column with a fixed usage label above the fragrance name. Callers pass only the name, the image
 * URL and an optional modifier.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AsyncImageWithLoading
import com.daldevio.base.R

/**
 * The modifier styles only the outer row; the image and the text column build their own modifiers.
 */
@Composable
fun FragranceUsageHeader(
    modifier: Modifier = Modifier,
    fragranceName: String,
    fragranceImageUrl: String,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The clip and the border use the same rounded shape, so the border traces the clipped
        // corners. The description goes to AsyncImageWithLoading, which is why the inner Image
        // that draws the loaded painter passes null.
        AsyncImageWithLoading(
            modifier = Modifier.clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal))
                .border(
                    dimensionResource(R.dimen.diffuser_list_item_fragrance_img_border_width),
                    colorResource(R.color.diffuser_list_item_fragrance_img_border),
                    RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal)
                ).size(PuraTheme.globalDimens.size40),
            imageUrl = fragranceImageUrl,
            contentDescription = stringResource(R.string.cd_fragrance_image),
        ) { painter ->
            Image(painter = painter, contentDescription = null)
        }
        // Start padding separates the text from the image, and both texts stack from the top,
        // left-aligned.
        Column(
            modifier = Modifier
                .padding(start = PuraTheme.globalDimens.paddingNormal),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Fixed label from resources, body-large at normal weight.
            Text(
                text = stringResource(R.string.fragrance_usage),
                style = PuraTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Normal,
                )
            )
            // The name sits below the label in the small button style, recolored grey.
            Text(
                text = fragranceName,
                style = PuraTheme.typography.bodySmallButton.copy(
                    color = colorResource(R.color.grey_clint)
                )
            )
        }
    }
}
