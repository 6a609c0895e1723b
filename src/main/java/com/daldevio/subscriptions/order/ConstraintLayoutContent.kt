/*
 * Lays out one subscription purchase inside a ConstraintLayout scope: product image, white
 * gradient overlay, white backing box, title row, price row, queue row and edit button. Each child
 * is bound to one of seven references taken from the scope, and its constraint block is remembered
 * against the paddings and sibling references it is given, so a block is rebuilt only when those
 * inputs change. Content first writes the tracker state and moves the composition source from
 * Unknown to Content, then emits the children, and finally registers a side effect built from the
 * scope, the start and end states and the channel.
 */
package com.daldevio.subscriptions.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.daldevio.baseui.utility.formatCurrencyDefaultLocale
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import com.daldevio.subscriptions.R.color as ColorRes2
import com.daldevio.subscriptions.R.drawable as DrawableRes3
import unnamed.EmptyLists
import com.daldevio.subscriptions.R.string as StringRes3

/**
 * Content of a subscription item's ConstraintLayout: product image with a white gradient overlay,
 * title, price, queue state and the edit button.
 */
class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any?>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val subscription: PurchaseWithProduct,
    private val modifier: Modifier,
    private val overlayHeight: Dp,
    private val normalPadding: Dp,
    private val xSmallPadding: Dp,
    private val smallPadding: Dp,
    private val xxSmallPadding: Dp,
    private val largePadding: Dp,
    private val dotSize: Dp,
    private val isEnabled: Boolean
) {

    /**
     * Children are emitted in this order, and later children are drawn over earlier ones, so the
     * gradient overlay sits above the product image.
     */
    @Composable
    fun Content() {
        contentTracker.value = Unit
        // Only a composition that finds the source still Unknown marks it as Content; later
        // recompositions leave the value unchanged.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value.let {
                compositionSource.value = CompositionSource.Content
            }
        }
        scope.q()
        with(scope) {
            // The seven components map to the title row (1), price row (2), queue row (3), edit
            // button (4), image (5), white box (6) and gradient overlay (7).
            val refs = scope.u()
            val component1 = refs.a()
            val component2 = refs.i()
            val component3 = refs.j()
            val component4 = refs.k()
            val component5 = refs.l()
            val component6 = refs.m()
            val component7 = refs.n()
            val context = LocalContext.current
            // The image URL is read through a safe call, so a purchase without product data still
            // shows the fragrance placeholder. The same drawable is used while loading and on
            // error.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(subscription.productData?.largeImgUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = stringResource(StringRes3.cd_subscription_item_image),
                modifier = Modifier.run {
                    // The image is placed against the white box reference, and its block is
                    // rebuilt only when that reference changes.
                    Modifier.constrainAs(
                        ref = component5,
                        constrainBlock = remember(component6) {
                            ReferenceEdgeConstraints(
                                component6
                            )
                        }
                    )
                },
                placeholder = painterResource(DrawableRes3.shop_fragrance_placeholder),
                error = painterResource(DrawableRes3.shop_fragrance_placeholder),
                contentScale = ContentScale.Crop
            )
            // Only this child uses the modifier passed to the class. Its four colour stops are
            // spaced evenly from top to bottom, so the overlay is fully transparent at the top,
            // 0.3 alpha a third of the way down, 0.7 at two thirds and opaque white at the bottom,
            // blending the image into the white box.
            Box(
                modifier = modifier
                    .background(
                        Brush.verticalGradient(
                            colors = EmptyLists.listOf(
                                Color.White.copy(alpha = 0f),
                                Color.White.copy(alpha = 0.3f),
                                Color.White.copy(alpha = 0.7f),
                                Color.White.copy(alpha = 1f)
                            )
                        )
                    )
                    .constrainAs(
                        ref = component7,
                        constrainBlock = remember(
                            overlayHeight,
                            component6
                        ) { BiasedStartConstraints(overlayHeight, component6) }
                    )
            )
            // The white backing box is positioned from the title row, and both the image and the
            // overlay are positioned from this box.
            Box(
                modifier = Modifier.Companion
                    .background(colorResource(ColorRes2.white))
                    .constrainAs(
                        ref = component6,
                        constrainBlock = remember(component1) {
                            ReferenceBottomConstraints(
                                component1
                            )
                        }
                    )
            )
            // The title row's placement depends on the price row reference, so the layout forms a
            // chain running from the price row to the title, the white box and the image.
            Row(
                modifier = Modifier.constrainAs(
                    ref = component1,
                    constrainBlock = remember(normalPadding, component2, xSmallPadding) {
                        TitleRowConstraints(normalPadding, component2, xSmallPadding)
                    }
                )
            ) {
                // A weight of 1 with fill false lets the title take only the width it needs, but
                // shrink and ellipsize when space runs out. For example, a long title with
                // quantity 3 shows as "Long title… (3)", so the quantity suffix stays visible.
                Text(
                    text = subscription.purchase.title,
                    modifier = Modifier.weight(1f, fill = false),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = PuraTheme.typography.bodySemiBold
                )
                // The count is shown only for quantities above 1. A quantity of 1 or less shows
                // only the title.
                if (subscription.purchase.quantity > 1) {
                    Text(
                        text = " (" + subscription.purchase.quantity + ")",
                        maxLines = 1,
                        style = PuraTheme.typography.bodySemiBold
                    )
                }
            }
            // The price row is placed against both the edit button and the queue row, so it
            // depends on where those two are laid out.
            Row(
                horizontalArrangement = Arrangement.spacedBy(smallPadding),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.constrainAs(
                    ref = component2,
                    constrainBlock = remember(component4, normalPadding, component3, xxSmallPadding) {
                        PriceRowConstraints(component4, normalPadding, component3, xxSmallPadding)
                    }
                )
            ) {
                Text(
                    text = subscription.purchase.price.formatCurrencyDefaultLocale(),
                    style = PuraTheme.typography.bodySmall
                )
                // The struck-through full price appears only when the purchase carries one.
                // Otherwise the row shows only the current price.
                if (subscription.purchase.fullPrice != null) {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                SpanStyle(
                                    textDecoration = TextDecoration.LineThrough,
                                    color = PuraTheme.colors.textSecondary
                                )
                            ) {
                                val fullPrice = subscription.purchase.fullPrice
                                append(fullPrice?.formatCurrencyDefaultLocale())
                            }
                        },
                        style = PuraTheme.typography.bodySmall
                    )
                }
            }
            // This block receives no sibling reference, only the padding, and the price row and,
            // through it, the title chain are positioned from this row.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(smallPadding),
                modifier = Modifier.constrainAs(
                    ref = component3,
                    constrainBlock = remember(normalPadding) { QueueRowConstraints(normalPadding) }
                )
            ) {
                // The label switches between the on and off queue strings according to the
                // purchase's auto-swap flag.
                Text(
                    text = if (subscription.purchase.autoSwapEnabled) {
                        stringResource(StringRes3.subscription_item_queue_on)
                    } else {
                        stringResource(StringRes3.subscription_item_queue_off)
                    },
                    style = PuraTheme.typography.bodySmall.copy(color = PuraTheme.colors.textSecondary)
                )
                // The green dot uses dotSize for both width and height with a circle shape, so it
                // renders as a round indicator, and it appears only when auto-swap is on.
                if (subscription.purchase.autoSwapEnabled) {
                    Box(
                        modifier = Modifier
                            .size(dotSize)
                            .background(colorResource(ColorRes2.system_success), CircleShape)
                    )
                }
            }
            // The edit button's block takes only paddings, and the price row is positioned against
            // this reference.
            Box(
                modifier = Modifier.constrainAs(
                    ref = component4,
                    constrainBlock = remember(normalPadding, largePadding) {
                        EditButtonConstraints(normalPadding, largePadding)
                    }
                )
            ) {
                // The isEnabled value passed to the class decides whether the button is shown as
                // enabled.
                UnderlinedButtonTextNew(
                    stringResource(StringRes3.subscription_item_edit_button),
                    gap = PuraButtonDefaults.UnderlinedButtonGapSmall,
                    enabled = isEnabled
                )
            }
        }
        // SideEffect runs after every successful composition. The effect object is remembered only
        // on the scope and the channel, so replacing the start or end state objects alone does not
        // create a new one.
        SideEffect(remember(scope, channel) { ConstraintLayoutSideEffect(scope, start, end, channel) })
    }
}
