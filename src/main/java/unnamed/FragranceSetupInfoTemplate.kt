/*
 * Lays out a set-up screen's heading above its description. Both texts fill the width, so the
 * caller's two alignments act across the whole row.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * The heading and description of a fragrance set-up screen, each with its own alignment.
 */
@Composable
fun FragranceSetupInfoTemplate(
    title: String,
    description: String,
    headingTextAlign: TextAlign,
    textAlign: TextAlign,
) {
    // The column adds no spacing of its own. The gap between the two texts comes from the
    // description's top padding.
    Column {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            style = PuraTheme.typography.headerSmall,
            textAlign = headingTextAlign
        )
        // fillMaxWidth comes before padding, so the top gap sits inside the full-width bounds and
        // the alignment still spans the column.
        Text(
            text = description,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = dimensionResource(R.dimen.default_vertical_padding_body)),
            style = PuraTheme.typography.body,
            textAlign = textAlign
        )
    }
}
