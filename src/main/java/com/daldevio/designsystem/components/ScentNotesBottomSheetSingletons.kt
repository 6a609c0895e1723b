/*
 * Keeps the composable pieces of the scent notes bottom sheet as properties of one object, so each
 * lambda is built once and then handed out as slot content. Two pieces label buttons, one lays out
 * a full-width learn-more row, and one picks what an async image slot draws from its loading
 * state. The last one renders the whole sheet with fixed sample data. None of them holds state;
 * each reads theme values and resources only when it is composed.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.entities.ScentType
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes
import com.daldevio.base.R.string as StringIds

// Composable content lambdas shared by the scent notes bottom sheet.
internal object ScentNotesBottomSheetSingletons {
    /**
     * Being a RowScope extension, this nests its own Row inside the caller's. SpaceBetween pushes
     * the label to the start and the chevron to the end. The minimum height reuses the theme's
     * large padding value, so the row keeps that height even when the text is short.
     */
    val learnMoreRowContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = PuraTheme.globalDimens.paddingLarge),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label and the chevron are both drawn in fixed white rather than a theme color,
            // so they need a dark background to be readable.
            Text(
                text = stringResource(StringIds.scent_notes_sheet_learn_more_button),
                color = Color.White,
                style = PuraTheme.typography.body
            )
            // fillMaxHeight stretches the chevron to the row's height, which is at least
            // paddingLarge. The xxsmall padding then insets it on every side.
            Icon(
                imageVector = ImageVector.vectorResource(DrawableRes.ic_chevron_right_thin),
                contentDescription = stringResource(StringIds.cd_more_info_btn),
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(PuraTheme.globalDimens.paddingXxsmall),
                tint = Color.White
            )
        }
    }

    /**
     * The painter's state is collected with lifecycle awareness, so each change of state
     * recomposes this slot. Loading shows a spinner in the background color. Success draws the
     * loaded painter tinted white and reuses the scope's content description. The fallback uses
     * its own error description instead.
     */
    val subcomposeImageContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {
        val state by this.painter.state.collectAsStateWithLifecycle()

        when (state) {
            is AsyncImagePainter.State.Loading -> CircularProgressIndicator(
                modifier = Modifier
                    .padding(PuraTheme.globalDimens.paddingSmall),
                color = PuraTheme.colors.background,
                strokeWidth = dimensionResource(id = DimenRes.progress_bar_thickness_medium)
            )

            is AsyncImagePainter.State.Success -> Image(
                painter = painter,
                contentDescription = contentDescription,
                colorFilter = ColorFilter.tint(color = Color.White)
            )

            // Empty and error states fall back to the logo
            else -> Image(
                painter = painterResource(id = DrawableRes.ic_logo),
                contentDescription = stringResource(id = StringIds.cd_global_error_image)
            )
        }
    }

    /**
     * This only supplies the scan-vial label string to ButtonText.
     */
    val unknownFragranceButtonText: @Composable RowScope.() -> Unit = {
        ButtonText(text = stringResource(id = StringIds.scent_notes_unknown_fragrance_scan_vial))
    }

    /**
     * copy changes only the color of bodySmall, so every other property of the theme style is
     * kept.
     */
    val learnMoreButtonText: @Composable RowScope.() -> Unit = {
        UnderlinedButtonTextNew(
            text = stringResource(id = StringIds.scent_notes_sheet_learn_more_button),
            style = PuraTheme.typography.bodySmall.copy(
                color = Color.White
            )
        )
    }
    /**
     * This renders the sheet with a fixed fragrance, its notes and two scent types whose second
     * field is empty. The middle notes list holds repeated names, and every callback is a no-op,
     * so clicks in this rendering do nothing.
     */
    val previewScentNotesBottomSheet: @Composable () -> Unit = {
        ScentNotesBottomSheet(
            data = ScentNotesBottomSheetData.Fragrance(
                fragranceName = "Frasier Fir",
                description = "The aromatic snap of Siberian fir, heartening cedarwood, and relaxing sandalwood combine to create a familiar just-cut forest fragrance that evokes warmth and comfort.",
                scentNotes = ScentNotes(
                    listOf("Siberian fir"),
                    listOf("cedarwood", "fir wood", "cedarwood", "fir wood", "cedarwood"),
                    listOf("sandalwood", "cedarwood", "fir wood")
                ),
                scentTypes = listOf(
                    ScentType("Fresh", ""),
                    ScentType("Woody", "")
                )
            ),
            onScanVialButtonClick = {},
            onLearnMoreButtonClick = {},
            onCloseButtonClick = {},
            onAnalyticsEvent = {}
        )
    }
}
