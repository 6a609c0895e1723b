/*
 * Renders an order's subscriptions section: a header with the total quantity across all
 * subscriptions, an overflow menu, and a shipping-frequency line, followed by a horizontal lazy
 * row of subscription cards that ends with an "add" card. OrderSubscriptionsComponent is the
 * public entry point. It passes one shared enabled flag and an optional sendEvent analytics
 * callback down to the cards and the dropdown menu. A card tap first hands sendEvent a factory
 * that builds a DefaultButtonTappedEvent from the caller's screen event and metadata, then calls
 * the supplied click handler. Menu choices are passed out as OrderSubscriptionsMenuAction values
 * for the caller to handle.
 */
package com.daldevio.subscriptions.order

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.utility.conditional
import com.daldevio.datasources.entity.subscriptions.OrderFrequencyUnit
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.dropdownmenu.DropdownMenuItemData
import com.daldevio.designsystem.components.dropdownmenu.PuraDropdownMenu
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R

/**
 * Dashed-outline card that always closes the row and starts adding a fragrance. The whole card and
 * its underlined text button both run the same onItemClick, so either one logs one tap event named
 * by the button label and then calls onClick.
 */
@Composable
private fun SubscriptionsEmptyItem(
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    sendEvent: (((DefaultScreenViewedEvent, Map<String, Any?>?) -> AnalyticsEvent) -> Unit)? = null
) = with(PuraTheme) {
    // Theme values are read here during composition so that the drawBehind lambda, which runs in
    // the draw phase, only captures plain Color and Dp values.
    val textPrimary = colors.textPrimary
    val cornerRadius = globalDimens.cornerRadiusXXlarge
    val strokeWidth = globalDimens.border1
    val bottomPadding = dimensionResource(R.dimen.subscription_empty_item_bottom_padding)
    val buttonText = stringResource(R.string.subscription_empty_item_add_button)

    // Keyed on sendEvent, onClick and buttonText, so the same lambda instance is reused across
    // recompositions until one of them changes. When sendEvent is null, only onClick runs and no
    // event is built.
    val onItemClick = remember(sendEvent, onClick, buttonText) {
        {
            sendEvent?.invoke { screenEvent, metaData ->
                DefaultButtonTappedEvent(screenEvent, buttonText, metaData)
            }
            onClick()
        }
    }

    // Modifier order matters here. The size is fixed first, padding insets it by the stroke width,
    // then clip and background apply to that inset area, and the dashed outline is drawn inside
    // the clip. Alpha and the conditional clickable come last, so a disabled card is drawn at half
    // opacity and gets no click handler at all.
    Column(
        modifier = modifier
            .width(width = dimensionResource(R.dimen.subscription_item_width))
            .height(height = dimensionResource(R.dimen.subscription_item_height))
            .padding(strokeWidth)
            .clip(shape = RoundedCornerShape(cornerRadius))
            .background(color = colors.backgroundSecondary)
            .drawBehind {
                // drawRoundRect works in pixels, so the dp radius is converted inside the draw
                // scope. The 10f dash and gap values are already pixels, so their length does not
                // scale with screen density.
                val radiusPx = cornerRadius.toPx()
                drawRoundRect(
                    color = textPrimary,
                    cornerRadius = CornerRadius(radiusPx, radiusPx),
                    style = Stroke(
                        width = strokeWidth.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(10f, 10f) // desired dash & gap sizes in px
                        ),
                    )
                )
            }
            .alpha(if (enabled) 1f else 0.5f)
            .conditional(
                condition = enabled,
                modifier =  {
                    this.clickable(onClick = onItemClick)
                }
            )
    ) {
        // weight(1f) gives the icon and description all the height left over after the bottom
        // button, and Arrangement.Center centres them vertically within that space.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = globalDimens.paddingLarge)
        ) {
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_flower),
                contentDescription = stringResource(R.string.cd_subscription_empty_item_add_fragrance_icon),
            )
            Spacer(modifier = Modifier.height(globalDimens.paddingSmall))
            Text(
                text = stringResource(R.string.subscription_empty_item_description),
                style = typography.body,
                color = colorResource(R.color.secondary_gourmand_dark),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(vertical = globalDimens.defaultVerticalPaddingBody)
            )
        }

        // minHeight of 0.dp lets the button shrink to its text height. Passing the enabled flag
        // again keeps the button inert when the card is disabled, because the card-level
        // conditional does not reach this child's own click handling.
        TextButton(
            onClick = onItemClick,
            minHeight = 0.dp,
            enabled = enabled,
            modifier = Modifier.padding(bottom = bottomPadding)
        ) {
            UnderlinedButtonTextNew(
                text = buttonText,
                style = typography.bodySmallSemiBold,
                gap = PuraButtonDefaults.underlinedButtonGapSmall
            )
        }
    }
}

/**
 * Card for one subscription, built as layers in a ConstraintLayout: the article image as
 * background, a half-transparent black strip along the bottom, text and ratings anchored to that
 * strip, and the product image drawn on top. The card is clickable only when enabled. A tap logs
 * an event labelled with the edit-button string, then calls onClick.
 */
@Composable
private fun SubscriptionsItem(
    product: PurchaseWithProduct,
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    sendEvent: (((DefaultScreenViewedEvent, Map<String, Any?>?) -> AnalyticsEvent) -> Unit)? = null
) {
    // The single rounded shape passed to the Card, using the theme's XXlarge corner radius.
    val shape = PuraTheme.globalDimens.cornerRadiusXXlarge.let {
        RoundedCornerShape(it)
    }
    val overlayHeight = dimensionResource(R.dimen.subscription_item_overlay_height)
    val paddingNormal = PuraTheme.globalDimens.paddingNormal
    val paddingSmall = PuraTheme.globalDimens.paddingSmall
    val paddingXsmall = PuraTheme.globalDimens.paddingXsmall
    val paddingXxsmall = PuraTheme.globalDimens.paddingXxsmall
    val paddingLarge = PuraTheme.globalDimens.paddingLarge
    // size8 serves three roles: the star size, part of the ratings row's bottom padding, and the
    // editButtonWidth passed to the overlay helper.
    val size8 = PuraTheme.globalDimens.size8
    val buttonText = stringResource(id = R.string.subscription_item_edit_button)

    Card(
        modifier = modifier
            .width(width = dimensionResource(R.dimen.subscription_item_width))
            .height(height = dimensionResource(R.dimen.subscription_item_height))
            .padding(PuraTheme.globalDimens.border1)
            .conditional(
                condition = enabled,
                modifier =  {
                    this.clickable {
                        sendEvent?.invoke { screenEvent, metaData ->
                            DefaultButtonTappedEvent(screenEvent, buttonText, metaData)
                        }
                        onClick()
                    }
                }
            ),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = PuraTheme.colors.background),
        elevation = CardDefaults.cardElevation(defaultElevation = PuraTheme.globalDimens.elevation4)
    ) {
        // ConstraintLayout draws its children in declaration order. The order of the blocks below
        // therefore sets the stacking: background image, strip, texts, then the product image on
        // top.
        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            // Only some of these refs get constrained below. detailsContainer is only handed to
            // the overlay helper, and the ref named needsShippingText places the brand text.
            val (articleImage, productImage, overlay, detailsContainer,
                priceText, needsShippingText, title, ratingsContainer) =
                createRefs()

            // Layer 1: The article image as the card background.
            Image(
                painter = painterResource(id = product.purchase.getArticleImageId()),
                contentDescription = null, // Decorative element
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .constrainAs(articleImage) {
                        centerTo(parent)
                    }
            )

            // Layer 2: The black overlay, anchored to the bottom.
            Box(
                modifier = Modifier
                    .height(height = overlayHeight)
                    .background(color = Color.Black.copy(alpha = 0.5f))
                    .constrainAs(overlay) {
                        // The strip is pinned to the bottom edge and stretched between the start
                        // and end edges by fillToConstraints. Its height is fixed to overlayHeight
                        // through both the modifier and Dimension.value.
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                        height = Dimension.value(overlayHeight)
                    }
            )

            // Rating value
            Text(
                text = "4.8",
                style = PuraTheme.typography.h3Brand,
                color = Color.White,
                modifier = Modifier
                    .padding(
                        start = paddingNormal,
                        bottom = paddingSmall
                    )
                    .constrainAs(title) {
                        // The rating text's end links to the ratings row's start, and that row's
                        // start links back to this text's end. The two are placed against each
                        // other, with both bottoms aligned to the strip's bottom.
                        bottom.linkTo(overlay.bottom)
                        end.linkTo(ratingsContainer.start)
                    }
            )

            // Rating stars and review count
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .wrapContentWidth()
                    .wrapContentHeight()
                    .padding(
                        start = paddingSmall,
                        bottom = paddingLarge + size8 + paddingSmall
                    )
                    .constrainAs(ratingsContainer) {
                        // The row sits between the rating text and the price. Its bottom padding
                        // of paddingLarge + size8 + paddingSmall lifts it above the strip's bottom
                        // edge, unlike the texts beside it, which use only paddingSmall.
                        bottom.linkTo(overlay.bottom)
                        start.linkTo(title.end)
                        end.linkTo(priceText.start)
                        width = Dimension.wrapContent
                        height = Dimension.wrapContent
                    }
                    .testTag(testTag = stringResource(id = R.string.product_ratings_view_test_tag))
            ) {
                // A product with no rating falls back to 0f.
                Ratings(
                    rating = product.product.getRating() ?: 0f,
                    size = size8,
                    tint = Color.White,
                    modifier = Modifier.padding(end = paddingSmall)
                )
                Text(
                    text = "(1.3k)",
                    style = PuraTheme.typography.overline,
                    color = Color.White,
                    modifier = Modifier
                )
            }

            // Price
            Text(
                text = "$28",
                style = PuraTheme.typography.h3Brand,
                color = Color.White,
                modifier = Modifier
                    .padding(
                        end = paddingNormal,
                        bottom = paddingSmall
                    )
                    .constrainAs(priceText) {
                        // The price is pinned to the bottom-end corner of the card, with
                        // paddingNormal keeping it off the edge.
                        bottom.linkTo(overlay.bottom)
                        end.linkTo(parent.end)
                    }
            )

            // Article title
            Text(
                text = "SAMPLE BRAND",
                style = PuraTheme.typography.overline,
                color = Color.White,
                maxLines = 1,
                modifier = Modifier
                    .padding(
                        bottom = paddingNormal,
                        start = paddingNormal,
                        end = paddingNormal
                    )
                    .constrainAs(needsShippingText) {
                        // The brand text is anchored above the rating text and centred between the
                        // parent's edges. maxLines = 1 keeps it to a single line.
                        bottom.linkTo(title.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
            )

            // Called inside the ConstraintLayout scope. It receives the strip's ref as its guide
            // and the detailsContainer and ratingsContainer refs, so it can place content relative
            // to the layout built above.
            simpleSubscriptionsItemOverlay(
                product = product,
                modifier = modifier,
                paddingSmall = paddingSmall,
                paddingXsmall = paddingXsmall,
                paddingXxsmall = paddingXxsmall,
                ratingsSize = paddingNormal,
                editButtonWidth = size8,
                enabled = enabled,
                guideLine = overlay,
                overlayRefs = listOf(detailsContainer, ratingsContainer)
            )

            // Layer 3: The product image, stacked on top of the overlay.
            Image(
                painter = painterResource(id = product.purchase.getImage()),
                contentDescription = null, // Decorative element
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .constrainAs(productImage) {
                        // Declared last, so it draws over the strip and the texts. It is centred
                        // in the parent at parent size, with its bottom linked to the strip's top
                        // by a negative 60.dp margin.
                        centerTo(parent)
                        bottom.linkTo(anchor = overlay.top, margin = -60.dp)
                        width = Dimension.matchParent
                        height = Dimension.matchParent
                    }
            )
        }
    }
}

/**
 * Public entry point. The callbacks receive which subscription was tapped, the add tap, and the
 * chosen menu action. contentPaddingValues pads only the header, and rowPaddingValues is the lazy
 * row's content padding.
 */
@Composable
fun OrderSubscriptionsComponent(
    subscriptions: List<PurchaseWithProduct>,
    onEditClick: (PurchaseWithProduct) -> Unit,
    onAddFragranceClick: () -> Unit,
    onMenuItemClick: (OrderSubscriptionsMenuAction) -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    contentPaddingValues: PaddingValues = PaddingValues(0.dp),
    rowPaddingValues: PaddingValues =
        PaddingValues(
            start = dimensionResource(R.dimen.order_subscriptions_items_content_horizontal_padding),
            bottom = dimensionResource(R.dimen.order_subscriptions_items_content_bottom_padding),
            end = dimensionResource(R.dimen.order_subscriptions_items_content_horizontal_padding)
        ),
    sendEvent: (((DefaultScreenViewedEvent, Map<String, Any?>?) -> AnalyticsEvent) -> Unit)? = null
) = with(PuraTheme) {
    // Sums the quantity of every purchase, recalculated only when the subscriptions list changes.
    // For example, quantities 2 and 1 give 3, which is passed as the format argument of the header
    // text. An empty list gives 0.
    val totalQuantity = remember(subscriptions) {
        subscriptions.sumOf { it.purchase.quantity }
    }

    // The shipping period comes from the first purchase only. An empty list yields a pair of
    // nulls, which hides the shipping line further down.
    val shippingPeriod = remember(subscriptions) {
        val firstPurchase = subscriptions.firstOrNull()
        firstPurchase?.purchase?.orderFrequency to firstPurchase?.purchase?.orderFrequencyUnit
    }
    val (orderFrequency, orderFrequencyUnit) = shippingPeriod


    // The cream background is applied before the caller's modifier is chained with then, so it
    // covers the full area, while any padding the caller adds only insets the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.cream))
            .then(modifier)
    ) {
        /**
         * Subscription count and shipping period
         */
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPaddingValues)
        ) {
            // weight(1f) gives the count text all remaining width and ellipsizes it, so the menu
            // icon always keeps its place at the end of the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(
                        id = R.string.order_subscriptions_subscriptions,
                        totalQuantity
                    ),
                    style = typography.bodyLarge.copy(
                        fontWeight = FontWeight.Normal
                    ),
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )

                OrderSubscriptionsDropdownMenu(
                    onMenuItemClick = onMenuItemClick,
                    enabled = enabled,
                    sendEvent = sendEvent
                )
            }
            Spacer(
                modifier = Modifier.size(globalDimens.paddingXsmall)
            )

            // Both values must be non-null, and the check smart-casts them so they can be used as
            // the plural count. The when expression has no else branch, so it compiles only
            // because it covers each OrderFrequencyUnit value. For example, a frequency of 2 with
            // WEEK selects the plural form of the week string for count 2, and that text is then
            // formatted with 2 into the shipping-period string.
            if (orderFrequency != null && orderFrequencyUnit != null) {
                val orderFrequencyUnitText = when (orderFrequencyUnit) {
                    OrderFrequencyUnit.DAY -> pluralStringResource(id = R.plurals.order_subscriptions_shipping_day, count =  orderFrequency)
                    OrderFrequencyUnit.WEEK -> pluralStringResource(id = R.plurals.order_subscriptions_shipping_week, count =  orderFrequency)
                    OrderFrequencyUnit.MONTH -> pluralStringResource(id = R.plurals.order_subscriptions_shipping_month, count =  orderFrequency)
                }

                Text(
                    text = stringResource(
                        id = R.string.order_subscriptions_shipping_period,
                        orderFrequency,
                        orderFrequencyUnitText
                    ),
                    style = typography.bodySmall,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        /**
         * Subscription Items Row
         */
        val subscriptionsRowVerticalSpace = globalDimens.paddingNormal
        // The row's top padding and the gap between cards both use paddingNormal.
        val subscriptionsRowPadding = globalDimens.paddingNormal
        LazyRow(
            modifier = Modifier.padding(
                top = subscriptionsRowPadding
            ),
            contentPadding = rowPaddingValues,
            horizontalArrangement = Arrangement.spacedBy(subscriptionsRowVerticalSpace)
        ) {
            // Each card is keyed by purchase id, so its position and state follow the purchase
            // when the list changes. LazyRow throws if two items share a key, so purchase ids must
            // be unique within the list.
            items(
                items = subscriptions,
                key = { product -> product.purchase.id }
            ) { item ->
                SubscriptionsItem(
                    product = item,
                    onClick = { onEditClick(item) },
                    enabled = enabled,
                    sendEvent = sendEvent
                )
            }
            // The add card is appended after all subscription cards, and it appears even when the
            // list is empty.
            item {
                SubscriptionsEmptyItem(
                    onClick = onAddFragranceClick,
                    enabled = enabled,
                    sendEvent = sendEvent
                )
            }
        }
    }
}

/**
 * Overflow icon that opens a two-item dropdown. Selecting an item forwards the matching
 * OrderSubscriptionsMenuAction through onMenuItemClick.
 */
@Composable
private fun OrderSubscriptionsDropdownMenu(
    onMenuItemClick: (OrderSubscriptionsMenuAction) -> Unit,
    enabled: Boolean,
    sendEvent: (((DefaultScreenViewedEvent, Map<String, Any?>?) -> AnalyticsEvent) -> Unit)? = null,
) = with(PuraTheme) {
    // Plain remember, so the open/closed state survives recomposition but not recreation of this
    // composable.
    var expanded by remember { mutableStateOf(false) }

    Box {
        // The icon is clickable whatever the enabled flag, so the menu always opens. Only the
        // items themselves are disabled when enabled is false.
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_overflow2),
            contentDescription = stringResource(R.string.cd_order_subscriptions_options_button),
            modifier = Modifier
                .rotate(90f)
                .clickable {
                    expanded = true
                },
            colorFilter = ColorFilter.tint(color = colors.textPrimary)
        )
        // Dismissing the menu resets expanded to false. sendEvent is forwarded to the menu
        // unchanged.
        PuraDropdownMenu(
            expanded = expanded,
            onDismissRequest = {
                expanded = false
            },
            items = listOf(
                DropdownMenuItemData(
                    text = stringResource(R.string.order_subscriptions_dropdown_change_frequency),
                    onClick = {
                        onMenuItemClick(OrderSubscriptionsMenuAction.CHANGE_FREQUENCY)
                    },
                    enabled = enabled
                ),
                DropdownMenuItemData (
                    text = stringResource(R.string.order_subscriptions_dropdown_unsubscribe),
                    onClick = {
                        onMenuItemClick(OrderSubscriptionsMenuAction.UNSUBSCRIBE)
                    },
                    enabled = enabled
                )
            ),
            sendEvent = sendEvent
        )
    }
}
