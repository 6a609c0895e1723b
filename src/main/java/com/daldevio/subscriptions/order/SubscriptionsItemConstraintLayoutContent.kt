/*
 * Composes one subscription row inside a ConstraintLayoutScope: a cropped product image under a
 * white gradient and a white overlay, a title row with an optional quantity, a price row with an
 * optional struck-through full price, a queue status row with an optional green dot, and an edit
 * button. Each pass resets the scope, creates fresh references and binds every child to one of
 * them with constrainAs and a remembered constraint object. The scope's helpers hash is read
 * before the reset and compared at the end, and a change is reported through onHelpersChanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import coil3.request.crossfade
import com.daldevio.baseui.utility.formatCurrencyDefaultLocale
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R.color as ColorRes2
import com.daldevio.subscriptions.R.drawable as DrawableRes3
import unnamed.EmptyLists
import com.daldevio.subscriptions.R.string as StringRes3

class SubscriptionsItemConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val subscription: PurchaseWithProduct,
    private val modifier: Modifier,
    private val overlayHeight: Dp,
    private val normalPadding: Dp,
    private val xSmallPadding: Dp,
    private val smallPadding: Dp,
    private val xXSmallPadding: Dp,
    private val largePadding: Dp,
    private val dotSize: Dp,
    private val isEnabled: Boolean
) {
    @Composable
    operator fun invoke() {
        // Writing the tracker makes the measure policy read the content in the same pass
        contentTracker.value = Unit
        // The hash is taken before reset, so the check at the end compares this pass against what
        // the previous pass left behind.
        val h = scope.helpersHashCode
        // Reset runs before createRefs, so the seven references below are handed out anew on every
        // pass.
        scope.reset()
        // The destructuring order fixes which ref each child uses, and the constraint objects
        // refer to one another through these names.
        val (topRef, startRef, endRef, bottomRef, imageRef, overlayRef, gradientRef) = scope.createRefs()
        with(scope) {
            val context = androidx.compose.ui.platform.LocalContext.current
            val product = subscription.productData
            // When productData is null the request has null data; the same placeholder drawable is
            // given as both placeholder and error, so loading and failure look alike.
            val imageRequest = coil3.request.ImageRequest.Builder(context)
                .data(product?.largeImgUrl)
                .crossfade(true)
                .build()
            coil3.compose.AsyncImage(
                model = imageRequest,
                contentDescription = stringResource(id = StringRes3.cd_subscription_item_image),
                modifier = Modifier.constrainAs(imageRef, remember(overlayRef) { ReferenceEdgeConstraints(overlayRef) }),
                placeholder = painterResource(id = DrawableRes3.shop_fragrance_placeholder),
                error = painterResource(id = DrawableRes3.shop_fragrance_placeholder),
                contentScale = ContentScale.Crop
            )
            // Only this box uses the caller's modifier; alpha climbs 0, 0.3, 0.7, 1 top to bottom,
            // so the image fades into opaque white.
            Box(
                modifier = modifier.background(
                    brush = Brush.verticalGradient(EmptyLists.listOf(
                        androidx.compose.ui.graphics.Color.White.copy(alpha = 0f),
                        androidx.compose.ui.graphics.Color.White.copy(alpha = 0.3f),
                        androidx.compose.ui.graphics.Color.White.copy(alpha = 0.7f),
                        androidx.compose.ui.graphics.Color.White.copy(alpha = 1f)
                    ))
                ).constrainAs(gradientRef, remember(overlayHeight, overlayRef) { BiasedStartConstraints(overlayHeight, overlayRef) }),
            )
            Box(
                modifier = Modifier.background(colorResource(id = ColorRes2.white))
                    .constrainAs(overlayRef, remember(topRef) { ReferenceBottomConstraints(topRef) }),
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.constrainAs(topRef, remember(normalPadding, startRef, xSmallPadding) { MarginOffsetConstraints(normalPadding, startRef, xSmallPadding) })
            ) {
                // With weight 1 and fill false the title may shrink and ellipsize to one line,
                // which leaves room for the quantity text beside it.
                Text(
                    text = subscription.purchase.title,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                    maxLines = 1,
                    style = PuraTheme.typography.bodySemiBold,
                )
                // The quantity appears only above one; a quantity of 3 adds " (3)" after the
                // title, and 0 or 1 adds nothing.
                if (subscription.purchase.quantity > 1) {
                    Text(
                        text = " (" + subscription.purchase.quantity + ")",
                        maxLines = 1,
                        style = PuraTheme.typography.bodySemiBold,
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(smallPadding),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.constrainAs(startRef, remember(bottomRef, normalPadding, endRef, xXSmallPadding) { EdgeOffsetConstraints(bottomRef, normalPadding, endRef, xXSmallPadding) })
            ) {
                // The current price is always shown, formatted for the device's default locale.
                Text(
                    text = formatCurrencyDefaultLocale(subscription.purchase.price),
                    style = PuraTheme.typography.bodySmall,
                )
                val fullPrice = subscription.purchase.fullPrice
                // The full price appears whenever it is non-null, struck through in the secondary
                // text colour, and it is never compared with the current price.
                if (fullPrice != null) {
                    val annotatedText = buildAnnotatedString {
                        withStyle(SpanStyle(color = PuraTheme.colors.textSecondary, textDecoration = TextDecoration.LineThrough)) {
                            append(formatCurrencyDefaultLocale(fullPrice))
                        }
                    }
                    Text(
                        text = annotatedText,
                        style = PuraTheme.typography.bodySmall,
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(smallPadding),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.constrainAs(endRef, remember(normalPadding) { NormalPaddingConstraints(normalPadding) })
            ) {
                // Both the label and the dot beside it are chosen by autoSwapEnabled, so the dot
                // shows only when the queue is on.
                Text(
                    text = if (subscription.purchase.autoSwapEnabled) stringResource(id = StringRes3.subscription_item_queue_on) else stringResource(id = StringRes3.subscription_item_queue_off),
                    style = PuraTheme.typography.bodySmall.copy(color = PuraTheme.colors.textSecondary),
                )
                if (subscription.purchase.autoSwapEnabled) {
                    Box(
                        modifier = Modifier.size(dotSize).background(
                            color = colorResource(id = ColorRes2.system_success),
                            shape = CircleShape,
                        ),
                    )
                }
            }
            Box(
                modifier = Modifier.constrainAs(bottomRef, remember(normalPadding, largePadding) { NormalAndLargePaddingConstraints(normalPadding, largePadding) }),
                contentAlignment = Alignment.TopStart
            ) {
                // The button's enabled state comes straight from isEnabled.
                UnderlinedButtonTextNew(
                    text = stringResource(id = StringRes3.subscription_item_edit_button),
                    gap = PuraButtonDefaults.underlinedButtonGapSmall,
                    enabled = isEnabled
                )
            }
        }
        // Helpers changed during this pass, so the layout has to be rebuilt
        if (h != scope.helpersHashCode) {
            // SideEffect runs the callback only after this composition is applied, not while the
            // content is still being composed.
            androidx.compose.runtime.SideEffect(onHelpersChanged)
        }
    }
}
