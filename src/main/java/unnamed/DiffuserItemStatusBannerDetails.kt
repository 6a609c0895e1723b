/*
 * Holds the colours, icon, message and string-and-callback action pair for one diffuser status
 * banner.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class DiffuserItemStatusBannerDetails(
    val bgColor: Color,
    val iconData: ImageData,
    val message: String,
    val action: Pair<String, () -> Unit>,
    val textColor: Color
)
