/*
 * Lays out one clickable row with up to three thumbnails, then a weighted column holding the name
 * and optional count, then a chevron.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.daldevio.designsystem.theme.PuraTheme
import com.skydoves.landscapist.glide.GlideImage

/** One product list in the overview: its name, item count (when known), up to three preview images; tint colours the chevron. */
@Composable
fun ProductListCard(
    name: String,
    previewImages: List<String>,
    onClick: () -> Unit,
    count: Int? = null,
    modifier: Modifier = Modifier,
    tint: Color = PuraTheme.colors.textPrimary,
) {
    // The whole row is the click target, so a tap on an image, the text or the chevron calls
    // onClick.
    Row(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // URLs beyond the third are dropped. Fewer images give fewer thumbnails, and the weighted
        // text column takes the freed width.
        previewImages.take(3).forEach { url ->
            GlideImage(imageModel = { url }, modifier = Modifier.size(PuraTheme.globalDimens.padding40))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(text = name, style = PuraTheme.typography.bodySemiBold)
            // A null count omits the line, while a count of zero still shows as 0.
            count?.let { Text(text = it.toString(), style = PuraTheme.typography.bodySmall) }
        }
        // With a null content description, the chevron is decorative for accessibility.
        Icon(painter = painterResource(R.drawable.ic_arrow_right), contentDescription = null, tint = tint)
    }
}
