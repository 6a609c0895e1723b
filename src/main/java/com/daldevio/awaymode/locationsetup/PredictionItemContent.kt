/*
 * Draws one row of a lazy list of location predictions as a tappable column, with the prediction's
 * primary text above a smaller, dimmer secondary text. The class holds the list and the click
 * callback. Calling it with an index looks up that prediction and passes it to the callback when
 * the row is tapped.
 */
package com.daldevio.awaymode.locationsetup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.daldevio.datasources.entity.LocationPrediction
import com.daldevio.designsystem.theme.PuraTheme

class PredictionItemContent(
    private val predictions: List<LocationPrediction>,
    private val onClick: (LocationPrediction) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within predictions, otherwise this throws IndexOutOfBoundsException.
        val item = predictions[index]

        Column(
            modifier = Modifier
                .clickable {
                    // Since clickable comes before padding in the chain, taps on the padded margin
                    // also count as clicks.
                    onClick(item)
                }
                .padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge,
                    vertical = PuraTheme.globalDimens.paddingNormal,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                modifier = Modifier
                    .fillMaxWidth(),
                text = item.primaryText,
                style = PuraTheme.typography.body,
                textAlign = TextAlign.Start,
            )

            // The secondary line uses the primary text colour at 60% opacity, so it reads as
            // supporting detail.
            Text(
                modifier = Modifier
                    .fillMaxWidth(),
                text = item.secondaryText,
                style = PuraTheme.typography.bodySmall.copy(
                    color = PuraTheme.colors.textPrimary.copy(alpha = 0.6f)
                ),
                textAlign = TextAlign.Start,
            )
        }
    }
}
