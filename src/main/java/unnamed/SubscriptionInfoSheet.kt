package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R

/** The "learn about subscriptions" sheet opened from a product's detail sheet; back returns to that product. */
object SubscriptionInfoSheet {
    @Composable
    fun Content(onBack: () -> Unit) {
        InfoSheet(stringResource(R.string.subscription_info_title), stringResource(R.string.subscription_info_body), stringResource(R.string.back), onBack)
    }
}

/** A title, a text and one button, as the subscriptions info sheets show them. */
@Composable
internal fun InfoSheet(title: String, body: String, buttonText: String, onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(PuraTheme.globalDimens.paddingLarge)) {
        Text(text = title, style = PuraTheme.typography.headerSmall)
        Text(text = body, style = PuraTheme.typography.body, modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingNormal))
        FilledButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { ButtonText(buttonText) }
    }
}
