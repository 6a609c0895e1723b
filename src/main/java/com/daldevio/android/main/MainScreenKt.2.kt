package com.daldevio.android.main

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.addsubscription.AddSubscriptionFlow
import com.daldevio.subscriptions.editsubscription.EditSubscriptionFlow
import com.daldevio.subscriptions.rescheduleorder.RescheduleOrderFlow
import com.daldevio.subscriptions.subscriptionfrequency.EditShippingFrequencyFlowStep
import dev.chrisbanes.haze.b
import dev.chrisbanes.haze.f
import kotlin.collections.CollectionsKt___CollectionsKt
import unnamed.BlurState
import unnamed.BlurStyles
import unnamed.ListFactory
import unnamed.MainDestination
import unnamed.SubscriptionNavigationAction
import unnamed.SubscriptionsBottomSheetType
import unnamed.SubscriptionsSheetNavigator

/**
 * Builds the bottom bar surface: blurred content behind it plus the gradient from
 * getBottomBarBrush, or the gradient alone where blur is not used.
 */
@Composable
fun bottomBarModifier(
    modifier: Modifier,
    hazeState: BlurState,
    selectedTab: BottomNavItem,
    isOpen: Boolean,
    surfaceColor: Color
): Modifier {
    val brush = getBottomBarBrush(isOpen, surfaceColor)
    // Blur runs only on API 32 and above and never on the Shop or Deliveries tabs. The brush is
    // chained after the blur, so the gradient draws over the blurred content.
    return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S && selectedTab != BottomNavItem.Shop && selectedTab != BottomNavItem.Deliveries) {
        modifier.b(
            hazeState,
            BlurStyles.surfaceStyle(
                surfaceColor = surfaceColor,
                tint = f(Color.Transparent),
                blurRadius = PuraTheme.globalDimens.blurRadius20,
                noiseFactor = 0f
            )
        ).background(brush)
    } else {
        // Shop, Deliveries and API 31 and below use the background without blur
        modifier.background(brush)
    }
}

@Composable
fun getBottomBarBrush(isOpen: Boolean, surfaceColor: Color): Brush {
    return if (isOpen) {
        val scrimBrushColor = surfaceColor.copy(
            alpha = 0.75f
        )
        val bottomBrushColor = surfaceColor.copy(
            alpha = 0.95f
        )
        // The three-stop gradient holds 0.75 alpha down to 70% of the height, then ramps to 0.95
        // at the bottom edge.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            // Scrim over the top 70%, turning more opaque towards the bottom edge
            Brush.verticalGradient(
                0f to scrimBrushColor,
                0.7f to scrimBrushColor,
                1f to bottomBrushColor,
            )
        } else {
            // On API 31 and below the open bar has no scrim band. It fades from 0.95 alpha at the
            // top to surfaceColor as passed at the bottom.
            Brush.verticalGradient(
                ListFactory.of(
                    bottomBrushColor,
                    surfaceColor
                )
            )
        }
    } else {
        // Two equal stops give a uniform fill while still returning a Brush. A colour-list
        // gradient needs at least two colours.
        Brush.verticalGradient(ListFactory.of(surfaceColor, surfaceColor))
    }
}

/**
 * Applies the collapsed toolbar blur effect
 */
@Composable
fun collapsedToolbar(
    modifier: Modifier,
    hazeState: BlurState,
    surfaceColor: Color
): Modifier {
    // Despite its name, this value is the finished Modifier chain that the function returns.
    val brush = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
        // For collapsed toolbar, make it transparent so it's not visible - just use blur for content behind
        // This allows content to show through but with blur effect
        val transparentColor = Color.Transparent
        // The transparent background is applied before the blur style, whose tint is surfaceColor
        // at 0.5 alpha.
        modifier
            .background(transparentColor) // Keep background transparent so content shows through
            .b(
                hazeState,
                BlurStyles.surfaceStyle(
                    surfaceColor = surfaceColor,
                    tint = f(surfaceColor.copy(alpha = 0.5f)),
                    blurRadius = PuraTheme.globalDimens.blurRadius20,
                    noiseFactor = 0f
                )
            )
    } else {
        // Fallback - use gradient for collapsed state
        val gradientBrush = Brush.verticalGradient(
            colors = ListFactory.of(
                surfaceColor,
                surfaceColor.copy(
                    alpha = 0.95f
                )
            )
        )
        // On API 31 and below there is no blur. A gradient from opaque surfaceColor to 0.95 alpha
        // stands in for it.
        modifier.background(gradientBrush)
    }
    return brush
}

/**
 * Routes a subscription action to the matching bottom sheet, destination or bottom bar tab.
 */
fun handleSubscriptionNavigationAction(
    action: SubscriptionNavigationAction,
    sheetNavigator: SubscriptionsSheetNavigator,
    onNavigate: (MainDestination) -> Unit,
    onSelectBottomNavItem: (BottomNavItem) -> Unit,
) {
    when (action) {
        is SubscriptionNavigationAction.AddSubscription -> sheetNavigator.open(
            SubscriptionsBottomSheetType.AddSubscription(AddSubscriptionFlow.Start(action.request))
        )
        SubscriptionNavigationAction.ReservedFirst -> TODO()
        is SubscriptionNavigationAction.OpenSubscriptionDetails -> {
            // The details destination is keyed by subscriptionId together with the order's
            // addressId, not the order id.
            val subscription = action.subscription
            onNavigate(
                MainDestination.SubscriptionDetails(
                    subscription.subscriptionId,
                    subscription.order.addressId,
                    subscription.schedule,
                    subscription.details,
                    subscription.state,
                )
            )
        }
        is SubscriptionNavigationAction.EditFrequency -> sheetNavigator.open(
            SubscriptionsBottomSheetType.EditShippingFrequency(
                EditShippingFrequencyFlowStep.EDIT_FREQUENCY,
                action.subscriptionId,
                action.frequency,
            )
        )
        is SubscriptionNavigationAction.EditShippingAddress -> {
            val order = action.subscription.order
            sheetNavigator.open(
                SubscriptionsBottomSheetType.EditShippingAddress(order.id, order.addressId, order.shippingAddress)
            )
        }
        is SubscriptionNavigationAction.EditEmail -> {
            val order = action.subscription.order
            sheetNavigator.open(
                SubscriptionsBottomSheetType.EditEmail(order.email, order.id, order.addressId)
            )
        }
        is SubscriptionNavigationAction.EditSubscription -> sheetNavigator.open(
            SubscriptionsBottomSheetType.EditSubscription(
                EditSubscriptionFlow.Edit(action.subscriptionId, action.option)
            )
        )
        is SubscriptionNavigationAction.ApplyDiscountCode -> {
            val subscription = action.subscription
            sheetNavigator.open(
                SubscriptionsBottomSheetType.DiscountCode(
                    subscription.subscriptionId,
                    subscription.order.addressId,
                    CollectionsKt___CollectionsKt.A0(subscription.order.discountCodes),
                )
            )
        }
        is SubscriptionNavigationAction.RescheduleOrder -> {
            val subscription = action.subscription
            sheetNavigator.open(
                SubscriptionsBottomSheetType.RescheduleOrder(
                    RescheduleOrderFlow.Start,
                    subscription.subscriptionId,
                    subscription.order.addressId,
                    subscription.schedule,
                )
            )
        }
        is SubscriptionNavigationAction.OpenSubscriptionSheet -> sheetNavigator.open(
            SubscriptionsBottomSheetType.SubscriptionSheet(action.subscription.subscriptionId)
        )
        // OpenShop changes the bottom bar tab instead of opening a sheet or pushing a destination.
        SubscriptionNavigationAction.OpenShop -> onSelectBottomNavItem(BottomNavItem.Shop)
        SubscriptionNavigationAction.ReservedLast -> TODO()
    }
}
