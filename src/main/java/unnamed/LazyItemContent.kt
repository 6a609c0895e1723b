/*
 * Renders one row of a lazy list of location predictions. The index picks an item from items, and
 * the row stacks that item's primary and secondary text. A click reports the item through
 * onItemSelect. The click handler is a LocationClickAction that is remembered per callback and
 * item, so recomposition with the same pair reuses it.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

class LocationPredictionItemContent(
    private val items: List<LocationPrediction>,
    private val onItemSelect: (LocationPrediction) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val theme = AppTheme
        val item = items[index]
        // The key holds both onItemSelect and item, so a row slot reused for another prediction,
        // or a new callback, gets a fresh handler instead of reporting a stale item.
        val onClick = remember(onItemSelect, item) {
            LocationClickAction(onItemSelect, item)
        }

        Column(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(
                    horizontal = theme.spacing.horizontal,
                    vertical = theme.spacing.vertical,
                ),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = item.primaryText,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Start,
                style = theme.typography.primary,
            )

            // The secondary line uses the secondary style with onSurface at 0.6 alpha, so it reads
            // dimmer than the primary text above it.
            Text(
                text = item.secondaryText,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Start,
                style = theme.typography.secondary.copy(
                    color = theme.colors.onSurface.copy(alpha = 0.6f),
                ),
            )
        }
    }
}
