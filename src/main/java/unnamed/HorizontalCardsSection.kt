/*
 * Draws a discover section as a title followed by a vertical stack of tappable cards, each showing
 * a remote image on the left with an icon, title and description on the right.
 * HorizontalCardsSection reads the section's items and title and draws the title. It then keeps
 * only DiscoverCardItem entries and hands each one to HorizontalCard with the click callback.
 * Tapping a card passes that same item back through onItemClick.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource

/**
 * The title and the card column are emitted as siblings, so the caller's layout decides how they
 * sit relative to each other. Items of any other type are dropped without notice. An empty list,
 * or one with no card items, leaves only the title and an empty padded background.
 */
@Composable
fun HorizontalCardsSection(section: DiscoverSection, onItemClick: (DiscoverCardItem) -> Unit, onItemViewed: (DiscoverSection) -> Unit, ) {
    val cards = section.items
    val title = section.title

    SectionTitle(title, ColorUtils.b.j(), ColorUtils.b.a())

    // sectionSpacing at the bottom separates this section from whatever follows, and
    // Arrangement.Top stacks the cards from the top with no extra gap between them.
    Column(
        modifier = Modifier.background(ColorUtils.b.a()).padding(bottom = AppTheme.dimens().sectionSpacing),
        verticalArrangement = Arrangement.Top) {

            // Only card items of the section are shown here
            cards
                .filterIsInstance<DiscoverCardItem>()
                .forEach{ card ->
                    HorizontalCard(card = card, onItemClick = onItemClick)
                }
        }
}

/**
 * clickable comes before padding in the modifier chain, so taps on the card's padded margin also
 * count as a click on this item.
 */
@Composable
fun HorizontalCard(card: DiscoverCardItem, onItemClick: (DiscoverCardItem) -> Unit) {
    Box(modifier = Modifier.fillMaxWidth().background(ColorUtils.b.a()), contentAlignment = Alignment.TopStart) {
        // cardPadding sets both the inner padding and the corner radius, so changing that
        // dimension changes spacing and rounding together.
        Card(
            modifier = Modifier.fillMaxWidth().clickable { onItemClick(card) }.padding(AppTheme.dimens().cardPadding),
            shape = RoundedCornerShape(AppTheme.dimens().cardPadding),
            colors = CardDefaults.cardColors(containerColor = AppTheme.colors().cardBackground)
        ) {

            Row {
                // The image box has a fixed size from dimension resources, and FillBounds
                // stretches the picture to fill it without keeping its aspect ratio. The loading
                // and failure states are shown until the image arrives or when it cannot be
                // loaded.
                RemoteImage(
                    imageModel = { card.image },
                    modifier = Modifier
                        .width(dimensionResource(R.dimen.discover_screen_more_from_pura_image_width))
                        .height(dimensionResource(R.dimen.discover_screen_more_from_pura_image_height)),
                    imageOptions = RemoteImageOptions(alignment = Alignment.BottomCenter, contentScale = ContentScale.FillBounds),
                    loading = CardImageStates.loading,
                    failure = CardImageStates.failure
                )

                // The text column sits to the right of the image, and its padding keeps the text
                // away from the image and the card edges.
                Column(modifier = Modifier.fillMaxHeight().padding(AppTheme.dimens().contentPadding)) {
                    // Small icon tinted with the secondary text colour
                    RemoteImage(
                        imageModel = { card.icon },
                        modifier = Modifier.width(AppTheme.dimens().iconSize).height(AppTheme.dimens().iconSize),
                        imageOptions = RemoteImageOptions(colorFilter = ColorFilter.tint(colorResource(R.color.grey_clint)))
                    )

                    Text(
                        text = card.title,
                        modifier = Modifier.padding(top = AppTheme.dimens().cardPadding),
                        style = AppTheme.typography().cardTitle,
                        color = AppTheme.colors().textPrimary
                    )

                    // The description is capped at three lines, so long text cannot make the card
                    // grow past that height.
                    Text(
                        text = card.description,
                        modifier = Modifier.padding(top = AppTheme.dimens().textSpacing),
                        style = AppTheme.typography().cardBody,
                        color = colorResource(R.color.grey_clint),
                        maxLines = 3
                    )
                }
            }
        }
    }
}
