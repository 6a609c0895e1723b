/*
 * Draws the trailing icon of a location search input and switches on a focus flag that the caller
 * owns. While the input is focused, it shows a close icon that clears the text when tapped;
 * otherwise it shows a search icon that does nothing when tapped.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

internal class SearchLocationInputContent(
    private val onClear: (String) -> Unit,
    private val isFocused: MutableState<Boolean>,
) {

    @Composable
    fun Content() {
        val iconSize = dimensionResource(id = DimenIds.away_mode_search_location_input_icon_size)
        // isFocused is a MutableState, so reading .value here makes Content recompose whenever the
        // caller changes focus.
        when (isFocused.value) {
            // A tap passes an empty string to onClear; the tap target uses the larger button size,
            // and the icon keeps iconSize, centred inside it.
            true -> Box(
                modifier = Modifier
                    .size(dimensionResource(DimenIds.away_mode_search_location_input_btn_size))
                    .clickable { onClear("") },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(id = DrawableIds.ic_close),
                    contentDescription = stringResource(id = AwayModeStringIds.cd_search_location_delete_input_text_btn),
                    modifier = Modifier.size(iconSize)
                )
            }

            // Unlike the close icon, the search icon has an empty content description and no click
            // handler.
            false -> Image(
                imageVector = ImageVector.vectorResource(id = DrawableIds.ic_search),
                contentDescription = "",
                modifier = Modifier.size(iconSize)
            )
        }
    }
}
