/*
 * Lays out the sheet's body: the name of the fragrance now diffusing, a line with its bay
 * position, and one button that runs onViewTimer. It holds no state of its own, only showing the
 * values it is given and handing the tap back to the caller.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.android.R
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme

/** The one-time diffusion sheet: the fragrance now diffusing, its bay, and a button to the bay's timer. */
@Composable
fun FirstDiffusionSheetContent(
    bayPosition: Int,
    fragrance: DataFragranceEntity,
    onViewTimer: () -> Unit,
) {
    // spacedBy puts the same small gap between each pair of the three rows, so no Spacer is
    // needed.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(PuraTheme.globalDimens.paddingNormal),
        verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall),
    ) {
        Text(text = fragrance.name, style = PuraTheme.typography.bodyLarge)
        // bayPosition is a format argument of the string resource, so the resource text decides
        // where the number appears.
        Text(text = stringResource(R.string.first_diffusion_sheet_bay, bayPosition))
        FilledButton(onClick = onViewTimer) { Text(text = stringResource(R.string.first_diffusion_sheet_view_timer)) }
    }
}
