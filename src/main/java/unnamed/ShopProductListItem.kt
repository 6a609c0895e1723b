/*
 * Renders one shop grid tile from a ShopProductItem: picture, title, brand and formatted price,
 * then an action button. The whole column calls onDetailsClick, while the button alone calls
 * onClick; the item's isEnabled and isLoading flags decide whether the button is enabled and
 * whether it shows its text or a progress indicator.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil3.compose.AsyncImage
import com.daldevio.baseui.utility.formatCurrency
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme

/** One product tile of the shop grid: picture, name, brand and price open its details; the button picks it. */
@Composable
fun ShopProductListItem(data: ShopProductItem, actionButtonText: String, onClick: () -> Unit, onDetailsClick: () -> Unit) {
    val product = data.data
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onDetailsClick)) {
        // aspectRatio(1f) makes the image as tall as the tile is wide, so every tile's picture
        // takes the same square space whatever the source size.
        AsyncImage(model = product.largeImgUrl, contentDescription = product.title, modifier = Modifier.fillMaxWidth().aspectRatio(1f))
        Text(text = product.title, style = PuraTheme.typography.bodySemiBold, modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingSmall))
        Text(text = product.brand, style = PuraTheme.typography.bodySmall)
        Text(text = product.price.amount.formatCurrency(), style = PuraTheme.typography.body)
        // A loading item's button is disabled even when isEnabled is true: isEnabled = true with
        // isLoading = true gives enabled = false, so onClick can't fire again until loading ends.
        FilledButton(onClick = onClick, enabled = data.isEnabled && !data.isLoading, modifier = Modifier.fillMaxWidth().padding(top = PuraTheme.globalDimens.paddingSmall)) {
            ButtonTextOrProgressIndicator(data.isLoading) { ButtonText(actionButtonText) }
        }
    }
}
