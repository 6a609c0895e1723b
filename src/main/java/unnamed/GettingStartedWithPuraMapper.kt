/*
 * Turns the getting-started response entity into display content. Text, URLs, sizes and flags are
 * copied as given. Every colour string becomes a Compose Color and every type string goes through
 * its enum's fromValue. Card items keep the response's list order, and nested header, footer and
 * action details are rebuilt field by field. The page footer and each card's footer share one
 * action conversion.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import com.daldevio.base.utility.toColorInt
import com.daldevio.datasources.entity.gettingstartedwithpura.Action
import com.daldevio.datasources.entity.gettingstartedwithpura.ActionDetails
import com.daldevio.datasources.entity.gettingstartedwithpura.ActionTypeEnum
import com.daldevio.datasources.entity.gettingstartedwithpura.CardItem
import com.daldevio.datasources.entity.gettingstartedwithpura.Footer
import com.daldevio.datasources.entity.gettingstartedwithpura.FooterDetails
import com.daldevio.datasources.entity.gettingstartedwithpura.FooterItem
import com.daldevio.datasources.entity.gettingstartedwithpura.FooterTypeEnum
import com.daldevio.datasources.entity.gettingstartedwithpura.GettingStartedWithPuraContent
import com.daldevio.datasources.entity.gettingstartedwithpura.Header
import com.daldevio.datasources.entity.gettingstartedwithpura.HeaderDetails
import com.daldevio.datasources.entity.gettingstartedwithpura.HeaderTypeEnum
import com.daldevio.datasources.entity.gettingstartedwithpura.ItemDetails
import com.daldevio.rest.services.gettingstartedwithpura.ActionEntity
import com.daldevio.rest.services.gettingstartedwithpura.CardItemEntity
import com.daldevio.rest.services.gettingstartedwithpura.FooterEntity
import com.daldevio.rest.services.gettingstartedwithpura.GettingStartedWithPuraResponseEntities

/**
 * Maps the "Getting started" CDN document to its content. Colours come as hex text, with or
 * without a leading '#'; types come as their raw names and fall back to UNKNOWN.
 */
object GettingStartedWithPuraMapper {

    /**
     * Builds the page from its top-level fields. The four page colours and every card colour pass
     * through the same toColor, so one colour format applies throughout.
     */
    fun toContent(entity: GettingStartedWithPuraResponseEntities): GettingStartedWithPuraContent =
        GettingStartedWithPuraContent(
            title = entity.title,
            titleColor = entity.titleColor.toColor(),
            cardBackgroundColor = entity.cardBackgroundColor.toColor(),
            cardCategoryTextColor = entity.cardCategoryTextColor.toColor(),
            cardTitleTextColor = entity.cardTitleTextColor.toColor(),
            cardItems = entity.cardItems.map { it.toCardItem() },
            footer = entity.footer.toFooter()
        )

    /**
     * Cards are not sorted here. Their sequence value is passed on as received, next to the other
     * fields.
     */
    private fun CardItemEntity.toCardItem() = CardItem(
        id = id,
        sequence = sequence,
        category = category,
        title = title,
        imageUrl = imageUrl,
        itemDetails = with(itemDetails) {
            // Inside with(itemDetails), names such as header, footer and the colour fields resolve
            // to the detail entity before the card itself.
            ItemDetails(
                titleTextColor = titleTextColor.toColor(),
                categoryTextColor = categoryTextColor.toColor(),
                content = content,
                contentTextColor = contentTextColor.toColor(),
                header = Header(
                    type = HeaderTypeEnum.fromValue(header.type),
                    details = with(header.details) {
                        // Inside with(header.details), imageUrl means the header's image. The
                        // nearest receiver wins, so this shadows the card's own imageUrl from the
                        // outer scope.
                        HeaderDetails(
                            imageUrl = imageUrl,
                            videoUrl = videoUrl,
                            width = width,
                            height = height,
                            isFramed = isFramed,
                            backNavigationArrowColor = backNavigationArrowColor.toColor(),
                            backNavigationArrowBackgroundColor = backNavigationArrowBackgroundColor.toColor(),
                            backNavigationArrowBackgroundColorOpacity = backNavigationArrowBackgroundColorOpacity
                        )
                    }
                ),
                footer = FooterItem(
                    type = FooterTypeEnum.fromValue(footer.type),
                    details = FooterDetails(
                        text = footer.details.text,
                        textColor = footer.details.textColor.toColor(),
                        action = footer.details.action.toAction()
                    )
                )
            )
        }
    )

    /**
     * Maps the page-level footer, which is separate from each card's FooterItem, although both
     * convert their action with toAction.
     */
    private fun FooterEntity.toFooter() = Footer(
        title = title,
        titleTextColor = titleTextColor.toColor(),
        clickableText = clickableText,
        clickableTextColor = clickableTextColor.toColor(),
        action = action.toAction()
    )

    /**
     * The type string goes through ActionTypeEnum.fromValue, while sizes, labels, icon URLs and
     * the Android URL are copied unchanged.
     */
    private fun ActionEntity.toAction() = Action(
        type = ActionTypeEnum.fromValue(type),
        details = with(details) {
            // The two tint colours are the only optional colours here: a null stays null through
            // ?., while every other colour string in the mapper is required.
            ActionDetails(
                width = width,
                height = height,
                positiveLabel = positiveLabel,
                positiveIconUrl = positiveIconUrl,
                negativeLabel = negativeLabel,
                negativeIconUrl = negativeIconUrl,
                androidUrl = androidUrl,
                negativeIconResTintColor = negativeIconResTintColor?.toColor(),
                positiveIconResTintColor = positiveIconResTintColor?.toColor()
            )
        }
    )

    /**
     * Strips one leading '#' before parsing, so "#FF8800" and "FF8800" both reach toColorInt as
     * "FF8800". removePrefix removes at most one occurrence.
     */
    private fun String.toColor() = Color(removePrefix("#").toColorInt())
}
