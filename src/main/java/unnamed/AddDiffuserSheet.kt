/*
 * Composable sheet that lists one text button for each diffuser model except
 * DiffuserModel.UNKNOWN, followed by a scan button and a shop button, all stacked in a padded,
 * full-width column. Each tap only calls the matching callback, and model buttons pass their
 * model, so navigation stays with the caller.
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
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme

/** The main screen's add-diffuser sheet: set up a diffuser of a chosen model, scan for one nearby, or go to the shop. */
@Composable
fun AddDiffuserSheet(
    onDeviceTypeSelected: (DiffuserModel) -> Unit,
    onScanClicked: () -> Unit,
    onShopClicked: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(PuraTheme.globalDimens.paddingNormal),
        verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall),
    ) {
        Text(text = stringResource(R.string.fragment_rooms_add_diffuser), style = PuraTheme.typography.bodyLarge)
        // Buttons follow the declaration order of DiffuserModel.entries, and their labels are each
        // model's modelName rather than a string resource; UNKNOWN is filtered out, so it can
        // never be passed to onDeviceTypeSelected.
        DiffuserModel.entries.filter { model -> model != DiffuserModel.UNKNOWN }.forEach { model ->
            TextButton(onClick = { onDeviceTypeSelected(model) }) { Text(text = model.modelName) }
        }
        // The filled button is the scan action: it calls onScanClicked under the set_up_diffuser
        // label.
        FilledButton(onClick = onScanClicked) { Text(text = stringResource(R.string.set_up_diffuser)) }
        OutlinedButton(onClick = onShopClicked) { Text(text = stringResource(R.string.shop_diffusers)) }
    }
}
