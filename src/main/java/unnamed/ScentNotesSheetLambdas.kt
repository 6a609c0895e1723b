/*
 * Holds reusable composable lambdas for a scent notes bottom sheet. They are vals on an object, so
 * each lambda is created once and shared by every caller. Button and row lambdas take a RowScope
 * receiver so they can fill a button or row content slot. The image lambda runs inside Coil's
 * SubcomposeAsyncImage and picks what to draw from the painter's load state. The preview lambda
 * feeds a fixed sample fragrance and empty callbacks into ScentNotesBottomSheet.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.entities.ScentType
import com.daldevio.designsystem.components.ScentNotesBottomSheetData as FragranceState

// Composable content lambdas shared by the scent notes bottom sheet.
object ScentNotesSheetLambdas {
    /**
     * Although it receives a RowScope, it lays out its own full-width Row inside it. That Row is
     * padded horizontally by the theme's content padding, and the text and chevron are centered
     * vertically.
     */
    val learnMoreRowLambda: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppTheme.spacing.contentPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(MiniStrings.scent_notes_sheet_learn_more_button),
                color = Color.j(),
                style = AppTheme.typography.button
            )
            // fillMaxHeight stretches the chevron to the row's height. The row's height comes from
            // the text, and the icon reuses the text's Color.j() tint.
            Icon(
                imageVector = ImageVector.vectorResource(DrawableIds.ic_chevron_right_thin),
                contentDescription = stringResource(MiniStrings.cd_more_info_btn),
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(AppTheme.spacing.iconPadding),
                tint = Color.j()
            )
        }
    }

    /**
     * painter and contentDescription come from the SubcomposeAsyncImageScope receiver. The branch
     * is chosen again whenever painter.state changes.
     */
    val loadingImageLambda: @Composable SubcomposeAsyncImageScope.() -> Unit = {
        when (painter.state) {
            is AsyncImagePainter.State.Loading -> {
                CircularProgressIndicator(
                    modifier = Modifier.padding(AppTheme.spacing.indicatorPadding),
                    color = AppTheme.colors.indicator,
                    strokeWidth = dimensionResource(DimenResIds.progress_bar_thickness_medium)
                )
            }

            is AsyncImagePainter.State.Success -> {
                // The loaded image is drawn through ColorFilter.tint, so its colors are replaced
                // by Color.j() while its alpha is kept.
                Image(
                    painter = painter,
                    contentDescription = contentDescription,
                    colorFilter = ColorFilter.tint(Color.j())
                )
            }

            else -> {
                // Every other state, including Empty and Error, falls back to the logo drawable
                // with an error content description.
                Image(
                    painter = painterResource(DrawableIds.ic_logo),
                    contentDescription = stringResource(MiniStrings.cd_global_error_image)
                )
            }
        }
    }

    val outlinedButtonLambda: @Composable RowScope.() -> Unit = {
        ButtonText(text = stringResource(MiniStrings.scent_notes_unknown_fragrance_scan_vial))
    }

    /**
     * Shows the same learn-more string as the row above, as underlined link text whose color is
     * overridden through copy.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        UnderlinedButtonTextNew(
            text = stringResource(MiniStrings.scent_notes_sheet_learn_more_button),
            style = AppTheme.typography.link.copy(color = Color.j())
        )
    }

    /**
     * The sample data repeats cedarwood and fir wood in the middle notes list, and both scent
     * types get an empty second argument.
     */
    val previewLambda: @Composable () -> Unit = {
        val fragrance = FragranceState.Fragrance(
            "Frasier Fir",
            "The aromatic snap of Siberian fir, heartening cedarwood, and relaxing sandalwood combine to create a familiar just-cut forest fragrance that evokes warmth and comfort.",
            ScentNotes(
                listOf("Siberian fir"),
                listOf("cedarwood", "fir wood", "cedarwood", "fir wood", "cedarwood"),
                listOf("sandalwood", "cedarwood", "fir wood")
            ),
            listOf(
                ScentType("Fresh", ""),
                ScentType("Woody", "")
            )
        )
        ScentNotesBottomSheet(
            fragrance,
            {},
            {},
            {},
            {},
            {},
            {}
        )
    }
}
