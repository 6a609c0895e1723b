/*
 * Draws a fixed-width, selectable quiz card with a square image loaded from a URL, then an
 * optional label and a description. Together, the `selected` flag and the selection type choose
 * the look. A selected card always gets the thicker, darker border. The type then adds either a
 * checkbox over the image (BORDER) or a dark fill with white text below the image (FILLED). The
 * caller owns the selection state, and a tap on the card or its checkbox only calls `onClick`.
 */
package com.daldevio.designsystem.components.scentprofilequiz

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.designsystem.components.DefaultCheckBox
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AsyncImageWithLoading
import com.daldevio.base.R.color as ColorRes2

/**
 * `selected` is not stored here. The card shows whatever the caller passes and relies on `onClick`
 * to change it. Because `type` defaults to BORDER, a selected card shows the checkbox unless
 * FILLED is passed.
 */
@Composable
fun ScentProfileCard(
    modifier: Modifier = Modifier,
    imageUrl: String,
    selected: Boolean,
    onClick: () -> Unit,
    description: String,
    type: ScentProfileCardSelectionType = ScentProfileCardSelectionType.BORDER,
    label: String? = null,
) {
    val shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge)
    // The border depends only on `selected`, not on `type`. A selected card gets border2 in
    // grey_onyx, and an unselected card gets border1 in grey_smoke.
    val (borderWidth, borderColor) = if (selected) {
        PuraTheme.globalDimens.border2 to colorResource(ColorRes2.grey_onyx)
    } else {
        PuraTheme.globalDimens.border1 to colorResource(ColorRes2.grey_smoke)
    }
    // Only a selected FILLED card changes the text area's fill. A selected BORDER card keeps the
    // theme background there.
    val fillColor: Color = if (selected && type == ScentProfileCardSelectionType.FILLED) {
        colorResource(ColorRes2.grey_onyx)
    } else {
        PuraTheme.colors.background
    }

    // `clip` comes before border, background and clickable, so all of them, the press ripple
    // included, stay inside the rounded shape. The width equals the image size, so the image spans
    // the full card.
    Column(
        modifier = modifier
            .clip(shape)
            .border(
                width = borderWidth,
                color = borderColor,
                shape = shape
            )
            .background(PuraTheme.colors.background)
            .width(PuraTheme.globalDimens.size250)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // The wrapper carries the accessibility description, so the inner `Image` passes null
            // and only one description is given.
            AsyncImageWithLoading(
                modifier = Modifier.size(PuraTheme.globalDimens.size250),
                imageUrl = imageUrl,
                contentDescription = stringResource(unnamed.StringIds.cd_scent_profile_quiz_image),
                imageContent = { painter ->
                    Image(
                        painter = painter,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                    )
                }
            )
            // The checkbox is drawn only while selected, so it is always checked. Tapping it just
            // forwards to `onClick`, and the caller decides whether to unselect.
            if (selected && type == ScentProfileCardSelectionType.BORDER) {
                DefaultCheckBox(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(PuraTheme.globalDimens.paddingNormal),
                    checked = true,
                    onCheckedChange = { onClick() },
                    contentDescription = stringResource(unnamed.StringIds.cd_scent_profile_quiz_checkbox)
                )
            }
        }
        Column(
            modifier = Modifier
                .background(fillColor)
                .padding(PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This uses the same condition as `fillColor`, so the white text and the grey_onyx
            // fill always switch together.
            val textPrimaryColor: Color = if (selected && type == ScentProfileCardSelectionType.FILLED) {
                colorResource(ColorRes2.white)
            } else {
                PuraTheme.colors.textPrimary
            }
            // With a null label, only the description shows and no extra bottom padding is added.
            label?.let {
                Text(
                    text = it,
                    color = textPrimaryColor,
                    style = PuraTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                    modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingXsmall)
                )
            }
            Text(
                text = description,
                color = textPrimaryColor,
                style = PuraTheme.typography.bodySmall
            )
        }
    }
}

@Preview
@Composable
private fun ScentProfileCardPreview() {
    PuraTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.backgroundSecondary)
            ,
            contentAlignment = Alignment.TopStart
        ) {
            // `type` is left at its default, so the preview shows the selected BORDER style with
            // the checkbox overlay.
            ScentProfileCard(
                modifier = Modifier.align(Alignment.Center),
                imageUrl = "",
                selected = true,
                onClick = {},
                description = "Bright and juicy, built around citrus fruits and ripe berries",
                label = "Citrus Juice"
            )
        }
    }
}
