/*
 * Shows a centered message with an indeterminate spinner while nearby diffusers are searched for.
 * It takes no parameters, so it only signals waiting and offers no action or way to cancel.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.theme.PuraTheme

/**
 * Shown while the auto-pairing scan looks for nearby diffusers.
 */
@Composable
fun SearchingDiffusersSheet() {
    // Fills the width so horizontal centering applies across the whole sheet, with normal spacing
    // between the message and the spinner.
    Column(
        modifier = Modifier.fillMaxWidth().padding(PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingNormal),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = stringResource(R.string.device_setup_scanning_for_diffuser), style = PuraTheme.typography.bodyXLarge)
        // No progress value is passed, so the indicator spins until the caller removes the sheet.
        CircularProgressIndicator()
    }
}
