/*
 * Renders a discover section as a title followed by a horizontal row of fixed-size vertical cards.
 * VerticalCardsSection passes the section's items, filtered to CardItem entries, to
 * TrackableLazyRow together with the view callback, and each cell is drawn by VerticalTemplate,
 * which reports clicks through onItemClick. Each card stacks a large image, a small icon, a title,
 * a subtitle and an arrow pinned to the bottom. Card colors come from string fields on the card,
 * converted with toColorInt, while spacing, typography and the title color come from tokens.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.daldevio.base.utility.toColorInt
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Shows one section: the title is drawn first, then the card row, so the title still appears when
 * no item is a CardItem.
 */
@Composable
fun VerticalCardsSection(
    section: DiscoverSection,
    onItemClick: (CardItem) -> Unit,
    onItemViewed: (CardItem) -> Unit
) {
    SectionTitle(section.title, Color.Black, Color.Transparent)
    // filterIsInstance drops any item that is not a CardItem, so those items are neither drawn nor
    // passed to onItemViewed; the horizontal padding equals the gap between cards.
    TrackableLazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = tokens.dimens.spacingMedium, bottom = tokens.dimens.spacingLarge),
        contentPadding = PaddingValues(horizontal = tokens.dimens.spacingMedium),
        horizontalArrangement = Arrangement.spacedBy(tokens.dimens.spacingMedium),
        items = section.items.filterIsInstance<CardItem>(),
        onItemViewed = onItemViewed
    ) {
        // it is one CardItem from the filtered list, and the same onItemClick is shared by every
        // card.
        VerticalTemplate(card = it, onItemClick = onItemClick)
    }
}

/**
 * Draws a single card at a fixed width and height taken from dimension resources, so every card in
 * the row has the same size whatever its text length.
 */
@Composable
fun VerticalTemplate(
    card: CardItem,
    onItemClick: (CardItem) -> Unit
) {
    Box(
        modifier = Modifier
            .width(dimensionResource(id = R.dimen.discover_screen_vertical_card_item_width))
            .height(dimensionResource(id = R.dimen.discover_screen_vertical_card_item_height))
    ) {
        // One shape is used for both the clip and the Card, so the click area and its ripple
        // follow the same rounded corners as the visible card.
        val shape = RoundedCornerShape(tokens.dimens.spacingMedium)
        // The whole card is clickable, and clip comes before clickable so the press indication
        // stays inside the rounded shape; the container color is parsed from backgroundColor on
        // each composition.
        Card(
            modifier = Modifier
                .fillMaxSize()
                .clip(shape)
                .clickable { onItemClick(card) },
            shape = shape,
            colors = CardDefaults.cardColors(containerColor = Color(card.backgroundColor.toColorInt())),
        ) {
            // The column fills the card so the weighted Spacer below has the leftover height to
            // take.
            Column(modifier = Modifier.fillMaxSize()) {
                // The main image is a square of discover_screen_vertical_card_image_size;
                // FillBounds stretches the picture to that square without keeping its aspect
                // ratio, and the placeholder drawable fills the same box both while loading and
                // when loading fails.
                GlideImage(
                    imageModel = { card.imageUrl },
                    modifier = Modifier
                        .width(
                            dimensionResource(
                                id = R.dimen.discover_screen_vertical_card_image_size
                            )
                        )
                        .height(
                            dimensionResource(
                                id = R.dimen.discover_screen_vertical_card_image_size
                            )
                        ),
                    imageOptions = ImageOptions(
                        alignment = Alignment.BottomCenter,
                        contentScale = ContentScale.FillBounds
                    ),
                    loading = {
                        Image(
                            painterResource(id = R.drawable.placeholder),
                            contentDescription = null,
                            modifier = Modifier.matchParentSize()
                        )
                    },
                    failure = {
                        Image(
                            painterResource(id = R.drawable.placeholder),
                            contentDescription = null,
                            modifier = Modifier.matchParentSize()
                        )
                    }
                )
                // Small icon inset by spacingSmall from the top and start edges, drawn as an
                // iconSizeSmall square with no loading or failure slot given.
                GlideImage(
                    imageModel = { card.iconUrl },
                    modifier = Modifier
                        .padding(top = tokens.dimens.spacingSmall)
                        .padding(start = tokens.dimens.spacingSmall)
                        .width(tokens.dimens.iconSizeSmall)
                        .height(tokens.dimens.iconSizeSmall)
                )
                // The title sets no maxLines, so a long title wraps onto as many lines as it
                // needs.
                Text(
                    text = card.title,
                    modifier = Modifier
                        .padding(top = tokens.dimens.spacingExtraSmall)
                        .padding(start = tokens.dimens.spacingSmall),
                    color = tokens.colors.onSurface,
                    style = tokens.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
                )
                // Subtitle is capped at three lines; its subtitleColor is reused below to tint the
                // arrow so both share one color.
                Text(
                    text = card.subtitle,
                    modifier = Modifier
                        .padding(top = tokens.dimens.spacingExtraSmall)
                        .padding(start = tokens.dimens.spacingSmall),
                    color = Color(card.subtitleColor.toColorInt()),
                    maxLines = 3,
                    style = tokens.typography.bodySmall
                )
                // Takes all remaining height so the arrow sits at the card's bottom; when the text
                // already fills the card, the spacer gets no height.
                Spacer(modifier = Modifier.weight(1f))
                // Modifier order matters: the outer padding leaves a margin, size sets the
                // circle's diameter, background and clip paint a circle in arrowBackgroundColor,
                // and the inner spacingTiny padding shrinks the arrow inside that circle.
                Image(
                    painter = painterResource(id = R.drawable.ic_arrow_right),
                    contentDescription = stringResource(
                        id = R.string.discover_section_arrow_pointing_right_content_description
                    ),
                    modifier = Modifier
                        .padding(start = tokens.dimens.spacingSmall, bottom = tokens.dimens.spacingSmall)
                        .size(
                            dimensionResource(
                                id = R.dimen.discover_screen_vertical_card_icon_size
                            )
                        )
                        .background(Color(card.arrowBackgroundColor.toColorInt()), CircleShape)
                        .clip(CircleShape)
                        .padding(tokens.dimens.spacingTiny),
                    colorFilter = ColorFilter.tint(Color(card.subtitleColor.toColorInt()))
                )
            }
        }

    }
}
