/*
 * Shows a discover section whose GroupedIconItem entries are grouped into categories, with a
 * collapsible body holding a row of category chips above a row of item cards. GroupedIconsSection
 * keeps two pieces of remembered state: isExpanded, which hides the body while true, and
 * selectedCategory, which picks the group whose items fill the lower row. Tapping a chip changes
 * selectedCategory, which recomposes the item row. Each card is drawn by TipsItem and sends clicks
 * to onItemClick, while onItemViewed is handed on to TrackableLazyRow.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import com.daldevio.datasources.entity.discover.DiscoverSection
import com.daldevio.datasources.entity.discover.items.Group
import com.daldevio.datasources.entity.discover.items.GroupedIconItem
import com.daldevio.designsystem.components.FilledRoundedButton
import com.daldevio.designsystem.components.OutlineRoundedButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.explore.utility.TrackableLazyRow
import com.skydoves.landscapist.glide.GlideImage
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

@Composable
public fun GroupedIconsSection(
    section: DiscoverSection,
    onItemClick: (GroupedIconItem) -> Unit,
    onItemViewed: (GroupedIconItem) -> Unit
): Unit {
    // Starts false, so the section body is visible on first composition.
    var isExpanded: Boolean by remember { mutableStateOf(false) }
    // Content of any other type is dropped, so a section without GroupedIconItem entries gives an
    // empty map, a null selection and empty rows.
    val groupedIconItems: List<GroupedIconItem> = section.content.filterIsInstance<GroupedIconItem>()
    // groupBy keeps groups in the order each is first met in the content, which is not necessarily
    // their sequence order.
    val itemsByCategory: Map<Group, List<GroupedIconItem>> = groupedIconItems.groupBy { item -> item.group }
    // The first group met in the content becomes the initial selection: with content A(sequence 2)
    // then B(sequence 1), A is selected even though B's chip is drawn first. The remember has no
    // keys, so this is computed only on first composition and is not recomputed if the section
    // changes later.
    var selectedCategory: Group? by remember { mutableStateOf(itemsByCategory.keys.firstOrNull()) }

    // The description follows the same state as the chevron's rotation: the right-pointing text
    // while isExpanded is true and the downward one otherwise.
    val contentDescription: String = stringResource(if (isExpanded) R.string.discover_section_arrow_pointing_right_content_description else R.string.discover_section_arrow_pointing_bottom_content_description)

    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(section.title, Modifier.weight(1f).padding(PuraTheme.globalDimens.paddingNormal), style = PuraTheme.typography.headerLarge)
            // The chevron points down while the content is shown and right while it is hidden
            Image(
                painter = painterResource(R.drawable.ic_chevron_down),
                contentDescription = contentDescription,
                modifier = Modifier
                    .size(PuraTheme.globalDimens.paddingLarge)
                    .clip(CircleShape)
                    .rotate(if (isExpanded) -90f else 0f)
                    .clickable(onClick = { isExpanded = !isExpanded })
            )
        }
        // Tapping the chevron sets isExpanded to true, which hides this body and rotates the
        // chevron by -90 degrees. Tapping again shows the body.
        AnimatedVisibility(visible = !isExpanded) {
            Column {
                // Category chips are sorted by sequence each time this row composes, so their
                // order on screen can differ from the map's key order.
                LazyRow(
                    modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingSmall),
                    content = {
                        val sortedCategories: List<Group> = itemsByCategory.keys.sortedBy { it.sequence }
                        items(sortedCategories) { category: Group ->
                            if (selectedCategory == category) {
                                // The selected group is drawn filled. Clicking it assigns the same
                                // value again, so the selection does not change.
                                FilledRoundedButton(
                                    onClick = { selectedCategory = category },
                                    modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall)
                                ) {
                                    Text(category.name)
                                }
                            } else {
                                // Unselected groups are drawn outlined, and clicking one makes it
                                // the selection.
                                OutlineRoundedButton(
                                    onClick = { selectedCategory = category },
                                    modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall)
                                ) {
                                    Text(category.name)
                                }
                            }
                        }
                    }
                )
                // A null selection, or a selected group that is no longer a key in the map, gives
                // an empty list instead of failing. The items are sorted by their own sequence.
                TrackableLazyRow(
                    items = itemsByCategory[selectedCategory]?.sortedBy { it.sequence } ?: emptyList(),
                    onItemViewed = { item: GroupedIconItem -> onItemViewed(item) },
                    modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingSmall),
                    contentPadding = PaddingValues(horizontal = PuraTheme.globalDimens.paddingSmall),
                    horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall),
                    content = { item: GroupedIconItem ->
                        TipsItem(item, onItemClick)
                    }
                )
            }
        }
    }
}

/**
 * The card has a fixed width and height taken from dimension resources. It is clipped before
 * clickable, so the click area follows the rounded corners. The image is a square with the card's
 * width, cropped to a circle. The title is limited to one centred line and cut off with an
 * ellipsis.
 */
@Composable
public fun TipsItem(item: GroupedIconItem, onItemClick: (GroupedIconItem) -> Unit): Unit {
    Column(
        modifier = Modifier
            .width(dimensionResource(R.dimen.discover_screen_grouped_icon_card_width))
            .height(dimensionResource(R.dimen.discover_screen_grouped_icon_card_height))
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal))
            .clickable(onClick = { onItemClick(item) }),
        content = {
            GlideImage(
                imageModel = { item.backgroundImage },
                modifier = Modifier
                    .size(dimensionResource(R.dimen.discover_screen_grouped_icon_card_width))
                    .clip(CircleShape)
            )
            Text(
                text = item.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = PuraTheme.globalDimens.paddingSmall),
                color = PuraTheme.colors.textPrimary,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = PuraTheme.typography.caption
            )
        }
    )
}
