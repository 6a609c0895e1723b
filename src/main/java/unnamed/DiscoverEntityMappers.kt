/*
 * Turns discover-feed REST entities into the item models shown on the discover screen. Each item
 * mapper copies the entity's fields and sets the DiscoverSectionType for its kind. Except for
 * video cards, a mapper passes its entity's optional action through toActionModel, so the item's
 * action is null when the entity has no action or the action names no target. Colour strings lose
 * their first character, so "#1A2B3C" becomes "1A2B3C". A grouped icon needs a Group built first
 * with toGroupModel and then passed in.
 */
package unnamed

import com.daldevio.datasources.entity.discover.DiscoverSectionType
import com.daldevio.datasources.entity.discover.items.CarouselItem
import com.daldevio.datasources.entity.discover.items.Group
import com.daldevio.datasources.entity.discover.items.GroupedIconItem
import com.daldevio.datasources.entity.discover.items.HorizontalCardItem
import com.daldevio.datasources.entity.discover.items.ItemAction
import com.daldevio.datasources.entity.discover.items.ModalItem
import com.daldevio.datasources.entity.discover.items.VerticalCardItem
import com.daldevio.datasources.entity.discover.items.VideoCardItem
import com.daldevio.rest.services.discover.ActionEntity
import com.daldevio.rest.services.discover.CarouselEntity
import com.daldevio.rest.services.discover.GroupEntity
import com.daldevio.rest.services.discover.GroupedIconEntity
import com.daldevio.rest.services.discover.HorizontalCardEntity
import com.daldevio.rest.services.discover.ModalEntity
import com.daldevio.rest.services.discover.VerticalCardEntity
import com.daldevio.rest.services.discover.VideoCardEntity

/**
 * The entity's image and video URLs become the carousel's background image and background video.
 */
fun CarouselEntity.toCarouselModel(): CarouselItem =
    CarouselItem(
        id = id,
        type = DiscoverSectionType.CAROUSEL,
        sequence = sequence,
        action = action?.toActionModel(),
        title = title,
        description = description,
        backgroundImage = imageUrl,
        backgroundVideo = videoUrl
    )

/**
 * A group gets no DiscoverSectionType; it keeps only id, sequence and the entity's title as its
 * name.
 */
fun GroupEntity.toGroupModel(): Group {
    return Group(
        id = id,
        name = title,
        sequence = sequence
    )
}

/**
 * The caller supplies the Group, so it decides which group this icon belongs to; the icon's own
 * sequence is kept apart from the group's.
 */
fun GroupedIconEntity.toGroupedIconsModel(group: Group): GroupedIconItem =
    GroupedIconItem(
        id = id,
        type = DiscoverSectionType.GROUPED_ICONS,
        sequence = sequence,
        action = action?.toActionModel(),
        title = title,
        backgroundImage = imageUrl,
        group = group,
    )

fun HorizontalCardEntity.toHorizontalCardsModel(): HorizontalCardItem =
    HorizontalCardItem(
        id = id,
        type = DiscoverSectionType.HORIZONTAL_CARDS,
        sequence = sequence,
        action = action?.toActionModel(),
        title = title,
        description = description,
        icon = iconUrl,
        image = imageUrl,
    )

/**
 * The first target found wins: an external URL, then an internal URL, then a modal name, so an
 * action with both externalUrl and modalName yields ShowExternalWebView; with none of the three
 * set the result is null.
 */
fun ActionEntity.toActionModel(): ItemAction? {
    // The properties are read into locals so the null checks in the when below smart-cast them to
    // non-null types.
    val extUrl = this.externalUrl
    val intUrl = this.internalUrl
    val modal = this.modalName

    return when {
        extUrl != null -> ItemAction.ShowExternalWebView(extUrl, this.title)
        intUrl != null -> ItemAction.ShowInternalWebView(intUrl, this.title)
        // Only the last three characters of modalIndex are parsed, so "modal_012" gives "012" and
        // then 12, and "7" gives 7. A null index or a tail that isn't a number gives 0.
        modal != null -> ItemAction.OpenModal(
            modal,
            this.modalIndex?.takeLast(3)?.toIntOrNull() ?: 0
        )
        else -> null
    }
}

/**
 * framed is true only when videoType equals "framed" exactly, including case. An empty
 * foregroundColor stays empty after drop(1).
 */
fun ModalEntity.toModalModel(): ModalItem =
    ModalItem(
        id = id,
        sequence = sequence,
        type = DiscoverSectionType.MODAL,
        action = action?.toActionModel(),
        title = title,
        backgroundImage = imageUrl,
        description = description,
        location = location,
        framed = videoType == "framed",
        backgroundVideo = videoUrl,
        onBackground = foregroundColor.drop(1),
        // The modal's handle takes the text colour; the feed sends no colour of its own for it.
        dragIndicatorColor = foregroundColor.drop(1)
    )

/**
 * All three colours are trimmed the same way, and an empty string stays empty.
 */
fun VerticalCardEntity.toVerticalCardModel(): VerticalCardItem =
    VerticalCardItem(
        id = id,
        type = DiscoverSectionType.VERTICAL_CARDS,
        sequence = sequence,
        action = action?.toActionModel(),
        title = title,
        description = description,
        icon = iconUrl,
        image = imageUrl,
        backgroundColor = backgroundColor.drop(1),
        buttonBackgroundColor = buttonBackgroundColor.drop(1),
        onBackgroundColor = foregroundColor.drop(1)
    )

// A video card plays its video when tapped.
fun VideoCardEntity.toVideoCardModel(): VideoCardItem =
    VideoCardItem(
        id = id,
        type = DiscoverSectionType.VIDEO_HORIZONTAL_CARDS,
        sequence = sequence,
        action = ItemAction.OpenVideo(videoUrl),
        title = title,
        description = description,
        duration = duration,
        thumbnail = thumbnailUrl,
        videoUrl = videoUrl,
    )
