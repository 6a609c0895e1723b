/*
 * Stacks a header text over a body text, separated by a small themed gap and inset by the theme's
 * large horizontal padding.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.designsystem.theme.PuraTheme

/** Title and description at the top of a set-up screen. */
@Composable
fun WifiConfigurationHeader(header: String, body: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so anything it sets is applied outside this padding.
    Column(modifier = modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)) {
        Text(text = header, style = PuraTheme.typography.headerMedium, color = PuraTheme.colors.onSurface)
        // This fixed gap is the only space between the two texts.
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
        Text(text = body, style = PuraTheme.typography.body, color = PuraTheme.colors.onSurface)
    }
}
