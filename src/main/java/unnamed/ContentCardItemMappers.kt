package unnamed

import com.braze.models.cards.Card
import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.ShortNewsCard
import com.daldevio.datasources.entity.discover.items.ContentCardItem

/** A Braze short-news card as the Explore tab lists it. */
fun fromShortNewsCard(card: ShortNewsCard): ContentCardItem =
    card.toContentCardItem(card.title, card.description, card.imageUrl, card.domain)

/** A Braze captioned-image card as the Explore tab lists it. */
fun fromCaptionedImageCard(card: CaptionedImageCard): ContentCardItem =
    card.toContentCardItem(card.title, card.description, card.imageUrl, card.domain)

/** The sort order comes from the card's extras (ContentCardItem.SORT_ORDER_KEY); a card without one sorts first. */
private fun Card.toContentCardItem(title: String?, description: String?, imageUrl: String?, actionText: String?) =
    ContentCardItem(
        id = id,
        title = title,
        description = description,
        imageUrl = imageUrl,
        actionText = actionText,
        url = url,
        openUriInWebView = openUriInWebView,
        extras = extras,
        created = created,
        updated = updated,
        viewed = viewed,
        dismissed = isDismissed,
        isClicked = isClicked,
        sortOrder = extras[ContentCardItem.SORT_ORDER_KEY]?.toIntOrNull() ?: 0,
        logImpression = { logImpression() },
        logClick = { logClick() },
    )
