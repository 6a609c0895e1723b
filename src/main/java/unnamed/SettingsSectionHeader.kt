package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.daldevio.designsystem.theme.PuraTheme

/** Header of the settings section in the new navigation: the title, and the app version below it when known. */
@Composable
fun SettingsSectionHeader(versionName: String?, topPadding: Dp) {
    Column(Modifier.padding(start = PuraTheme.globalDimens.paddingLarge, top = topPadding, end = PuraTheme.globalDimens.paddingLarge)) {
        Text(stringResource(R.string.title_settings), style = PuraTheme.typography.bodyLarge)
        versionName?.let { Text(stringResource(R.string.fragment_settings_version, it), style = PuraTheme.typography.inline) }
    }
}
