/*
 * Outlined text field for a network name, labelled from the network_name resource. Each edit goes
 * straight to onNetworkNameChanged, so the caller owns the value and must pass it back as
 * networkName.
 */
package unnamed

import androidx.compose.material3.OutlinedTextField

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

@Composable
internal fun NetworkNameTextField(
    networkName: String,
    onNetworkNameChanged: (String?) -> Unit,
    enabled: Boolean,
    modifier: Modifier
) {
    OutlinedTextField(
        value = networkName,
        onValueChange = onNetworkNameChanged,
        label = { Text(text = stringResource(id = R.string.network_name)) },
        modifier = modifier,
        enabled = enabled
    )
}
