/*
 * Holds six fixed composable lambdas for the banner component: two draw vector icons and four draw
 * PuraBanner with sample copy, each banner using a different mix of optional arguments. Each
 * lambda is built once, when the object is first used, and kept in a field, so callers reuse the
 * same instance instead of creating a new lambda on every recomposition. A banner that shows an
 * icon reads the matching icon field inside its block, so the icon is looked up only when that
 * banner composes. Colors and padding come from resources and PuraTheme and are read at
 * composition time.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R.color as ColorIds
import com.daldevio.base.R.drawable as DrawableIds

internal object ComposableSingletonsPuraBannerKt {
    @JvmField
    val notificationsIconLambda = composableLambdaInstance(
        key = -1212322072,
        tracked = false,
        block = @Composable {
                    Icon(
                        imageVector = ImageVector.vectorResource(id = DrawableIds.ic_enable_notifications),
                        contentDescription = "Notifications Icon",
                    )
            }
    )

    @JvmField
    val enableNotificationsBannerLambda = composableLambdaInstance(
        key = 277867867,
        tracked = false,
        block = @Composable {
                // Fullest variant: it fills both optional slots, the leading icon and onDismiss,
                // while the action and dismiss handlers do nothing.
                PuraBanner(
                    title = "Enable Notifications",
                    description = "Get important updates about your Pura device and fragrances for a better experience.",
                    actionText = "Enable Now",
                    onActionClick = {},
                    backgroundColor = colorResource(id = ColorIds.system_information_light),
                    modifier = Modifier.padding(all = PuraTheme.globalDimens.paddingNormal),
                    // The composable lambda instance is invoked as a composable function
                    leadingContent = notificationsIconLambda as @Composable () -> Unit,
                    onDismiss = {},
                )
            }
    )

    @JvmField
    val accountUpdateBannerLambda = composableLambdaInstance(
        key = -1732512350,
        tracked = false,
        block = @Composable {
                // This has the same shape as the notifications banner but no leadingContent, so it
                // shows a banner without an icon and keeps the dismiss handler.
                PuraBanner(
                    title = "Account Update Required",
                    description = "Please update your payment details to continue your subscription.",
                    actionText = "Update Payment",
                    onActionClick = {},
                    backgroundColor = colorResource(id = ColorIds.secondary_gourmand_dark),
                    modifier = Modifier.padding(all = PuraTheme.globalDimens.paddingNormal),
                    onDismiss = {},
                )
            }
    )

    @JvmField
    val featureIconLambda = composableLambdaInstance(
        key = 483994592,
        tracked = false,
        block = @Composable {
                // This icon is passed to featureBannerLambda as its leading content.
                Icon(
                    imageVector = ImageVector.vectorResource(id = DrawableIds.ic_lock),
                    contentDescription = "Feature Icon",
                )
            }
    )

    @JvmField
    val featureBannerLambda = composableLambdaInstance(
        key = 1928478413,
        tracked = false,
        block = @Composable {
                // This banner has an icon but no onDismiss, so PuraBanner's own default for
                // dismissal applies.
                PuraBanner(
                    title = "New Feature Available!",
                    description = "Check out the new smart scheduling options in the app settings.",
                    actionText = "Explore Features",
                    onActionClick = {},
                    backgroundColor = colorResource(id = ColorIds.system_information),
                    modifier = Modifier.padding(all = PuraTheme.globalDimens.paddingNormal),
                    leadingContent = featureIconLambda as @Composable () -> Unit,
                )
            }
    )

    @JvmField
    val quickTipBannerLambda = composableLambdaInstance(
        key = -1770629467,
        tracked = false,
        block = @Composable {
                // Smallest variant: it has no leadingContent and no onDismiss, only title,
                // description, action text, handler and color.
                PuraBanner(
                    title = "Quick Tip",
                    description = "Remember to replace your fragrance every month for the best scent experience.",
                    actionText = "Got it",
                    onActionClick = {},
                    backgroundColor = colorResource(id = ColorIds.system_call_out),
                    modifier = Modifier.padding(all = PuraTheme.globalDimens.paddingNormal),
                )
            }
    )
}
