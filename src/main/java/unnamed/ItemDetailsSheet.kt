/*
 * Draws one getting-started card's details as a single vertically scrolling column. The header's
 * height follows its width-to-height ratio. The header shows video only when its type is VIDEO and
 * a video URL exists; otherwise it shows an image. Both the back arrow and the system back button
 * call onDismiss, and the footer receives onDeepLinkClicked for its links.
 */
package unnamed

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import coil3.compose.AsyncImage
import com.daldevio.android.gettingstartedwithpura.GettingStartedWithPuraFooterSection
import com.daldevio.baseui.utility.video.LoopingVideoPlayer
import com.daldevio.datasources.entity.gettingstartedwithpura.CardItem
import com.daldevio.datasources.entity.gettingstartedwithpura.HeaderTypeEnum
import com.daldevio.designsystem.theme.PuraTheme

/**
 * One getting-started card opened in full: its header image or looping video with a back arrow, then category, title,
 * text and the card's footer (feedback or a link). Back (arrow or system) closes it. Nothing shows before a card is picked.
 */
@Composable
fun ItemDetailsSheet(cardItem: CardItem?, onDismiss: () -> Unit, onDeepLinkClicked: (Uri) -> Unit) {
    // A null card draws nothing and registers no back handler, so system back is not intercepted
    // in that case.
    cardItem ?: return
    val details = cardItem.itemDetails
    val header = details.header.details
    // BackHandler stays registered only while this composable is in composition past the null
    // check.
    BackHandler(onBack = onDismiss)
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Box {
            // The ratio is width over height, with height floored at 1 so a zero height cannot
            // divide by zero. For example, 1080 by 720 gives 1.5, and 1080 by 0 gives 1080.
            val headerModifier = Modifier.fillMaxWidth().aspectRatio(header.width.toFloat() / header.height.coerceAtLeast(1))
            // The URL is copied to a local so the null check below smart-casts it for Uri.parse.
            val videoUrl = header.videoUrl
            if (details.header.type == HeaderTypeEnum.VIDEO && videoUrl != null) {
                LoopingVideoPlayer(modifier = headerModifier, uri = Uri.parse(videoUrl))
            } else {
                AsyncImage(model = header.imageUrl, contentDescription = null, modifier = headerModifier)
            }
            // Placed after the media in the Box, the button draws over the header's top-start
            // corner. Its circle background uses the header's arrow background colour, with the
            // header's opacity value as alpha.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .padding(PuraTheme.globalDimens.paddingNormal)
                    .background(
                        header.backNavigationArrowBackgroundColor.copy(alpha = header.backNavigationArrowBackgroundColorOpacity.toFloat()),
                        CircleShape
                    )
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = stringResource(R.string.cd_global_btn_back),
                    tint = header.backNavigationArrowColor
                )
            }
        }
        // Category, title and text use the colours the card details give for each.
        Column(modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge)) {
            Text(text = cardItem.category, color = details.categoryTextColor, style = PuraTheme.typography.overline)
            Text(text = cardItem.title, color = details.titleTextColor, style = PuraTheme.typography.bodyLarge)
            Text(
                text = details.content,
                color = details.contentTextColor,
                style = PuraTheme.typography.body,
                modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingNormal)
            )
        }
        // The footer gets the whole card plus the deep-link callback.
        GettingStartedWithPuraFooterSection(cardItem, onDeepLinkClicked)
    }
}
