/*
 * Lays out one product row: a square image, then a column of title, price and optional lines that
 * takes the remaining width, then a trailing delete icon. Each optional input just drops its line:
 * a null compareAtPrice hides the struck-out price, and a null shipDate hides the date. The remove
 * button appears only when isRemovable is set, and it calls onRemoveClick directly.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import coil3.compose.AsyncImage
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R
import java.time.LocalDate

/** One queued product: picture, name, price (the compare-at price struck out), projected ship date; a remove button while editing. */
object QueueItemCard {
    @Composable
    fun Content(
        title: String,
        price: String,
        compareAtPrice: String?,
        shipDate: LocalDate?,
        imageUrl: String,
        onRemoveClick: () -> Unit,
        isRemovable: Boolean = false,
    ) {
        Row {
            // The image is twice the size40 dimension on each side, and the title doubles as its
            // content description.
            AsyncImage(model = imageUrl, contentDescription = title, modifier = Modifier.size(PuraTheme.globalDimens.size40 * 2))
            // weight(1f) makes the text column take the space left between image and icon, so the
            // icon keeps its place however long the title is.
            Column(modifier = Modifier.weight(1f).padding(horizontal = PuraTheme.globalDimens.paddingNormal)) {
                Text(text = title, style = PuraTheme.typography.bodySemiBold)
                Row {
                    Text(text = price, style = PuraTheme.typography.body)
                    compareAtPrice?.let {
                        Text(
                            text = it,
                            style = PuraTheme.typography.body.copy(textDecoration = TextDecoration.LineThrough),
                            modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall),
                        )
                    }
                }
                // The date uses the shared DateFormatters formatter, the same one the reschedule
                // confirmation uses.
                shipDate?.let { Text(text = DateFormatters.dateFormatter().format(it), style = PuraTheme.typography.bodySmall) }
            }
            if (isRemovable) {
                IconButton(onClick = onRemoveClick) {
                    Icon(painterResource(R.drawable.ic_delete_24), stringResource(R.string.cd_queue_list_item_remove_btn))
                }
            }
        }
    }
}
