package unnamed

import com.daldevio.rest.services.discover.ActionEntity
import com.daldevio.rest.services.discover.CarouselEntity
import com.daldevio.rest.services.discover.GroupEntity
import com.daldevio.rest.services.discover.GroupedIconEntity
import com.daldevio.rest.services.discover.HorizontalCardEntity
import com.daldevio.rest.services.discover.ModalEntity
import com.daldevio.rest.services.discover.VerticalCardEntity

fun CarouselEntity.toCarouselModel(): CarouselModel =
    CarouselModel(
        id = id,
        type = DiscoverSectionType.CAROUSEL,
        sequence = sequence,
        navigationAction = action?.toActionModel(),
        title = title,
        description = description,
        imageUrl = imageUrl,
        videoUrl = videoUrl
    )

fun GroupEntity.toGroupModel(): Group {
    return Group(
        id = id,
        title = title,
        sequence = sequence
    )
}

fun GroupedIconEntity.toGroupedIconsModel(group: Group): GroupedIconItem =
    GroupedIconItem(
        id = id,
        type = DiscoverSectionType.GROUPED_ICONS,
        sequence = sequence,
        navigationAction = action?.toActionModel(),
        title = title,
        imageUrl = imageUrl,
        group = group,
    )

fun HorizontalCardEntity.toHorizontalCardsModel(): HorizontalCardsModel =
    HorizontalCardsModel(
        id = id,
        type = DiscoverSectionType.HORIZONTAL_CARDS,
        sequence = sequence,
        navigationAction = action?.toActionModel(),
        title = title,
        description = description,
        imageUrl = imageUrl,
        iconImageUrl = iconUrl,
    )

fun ActionEntity.toActionModel(): NavigationAction? {
    val extUrl = this.externalUrl
    val intUrl = this.internalUrl
    val modal = this.modalName

    // The first non-null target wins: external URL, then internal URL, then modal. If none is set,
    // the result is null.
    return when {
        extUrl != null -> NavigationAction.ShowExternalWebView(extUrl, this.title)
        intUrl != null -> NavigationAction.ShowInternalWebView(intUrl, this.title)
        // Only the last three characters of modalIndex are parsed. For example, "modal_012" gives
        // "012", which becomes 12. A null or non-numeric tail gives 0.
        modal != null -> NavigationAction.OpenModal(
            modal,
            this.modalIndex?.takeLast(3)?.toIntOrNull() ?: 0
        )
        else -> null
    }
}

fun ModalEntity.toModalModel(): ModalItem =
    ModalItem(
        id = id,
        sequence = sequence,
        type = DiscoverSectionType.MODAL,
        navigationAction = action?.toActionModel(),
        title = title,
        imageUrl = imageUrl,
        description = description,
        location = location,
        isFramedVideo = videoType == "framed",
        videoUrl = videoUrl,
        foregroundColor = foregroundColor.drop(1)
    )

fun VerticalCardEntity.toVerticalCardModel(): CardItem =
    CardItem(
        id = id,
        type = DiscoverSectionType.VERTICAL_CARDS,
        sequence = sequence,
        navigationAction = action?.toActionModel(),
        title = title,
        description = description,
        iconImageUrl = iconUrl,
        imageUrl = imageUrl,
        backgroundColor = backgroundColor.drop(1),
        buttonBackgroundColor = buttonBackgroundColor.drop(1),
        foregroundColor = foregroundColor.drop(1)
    )
