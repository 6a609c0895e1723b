/*
 * Defines the bottom navigation tabs as singleton objects, each with a title string resource and
 * an unselected and a selected icon resource. They are parcelable, so a chosen tab can be saved in
 * a Bundle. A remote feature flag decides whether some tabs get a filled selected icon, and
 * fromTab turns a tab key string into its item.
 */
package com.daldevio.android.main.bottombar

import android.os.Parcelable
import androidx.compose.runtime.Immutable
import com.daldevio.base.featureflags.FeatureFlags
import kotlinx.parcelize.Parcelize
import unnamed.R

/**
 * Each subclass is a data object, so each tab has exactly one instance.
 */
@Immutable
sealed class BottomNavItem(
    val titleId: Int,
    val iconUnSelected: Int,
    val iconSelected: Int
) : Parcelable {

    /**
     * Read once when each object is first initialized, so a later flag change does not alter items
     * already created.
     */
    val isNewNavigationWithMyProfileEnabled = FeatureFlags.Remote.isNewNavigationWithMyProfileEnabled()

    @Parcelize
    data object Subscriptions : BottomNavItem(
        R.string.title_subscriptions,
        R.drawable.ic_vial_24,
        R.drawable.ic_vial_24,
    )

    @Parcelize
    data object Shop : BottomNavItem(
        R.string.title_shop,
        R.drawable.ic_marketplace,
        if (Deliveries.isNewNavigationWithMyProfileEnabled) R.drawable.ic_marketplace_filled else R.drawable.ic_marketplace,
    )

    @Parcelize
    data object Diffusers : BottomNavItem(
        R.string.title_diffusers,
        R.drawable.ic_diffusers,
        if (Deliveries.isNewNavigationWithMyProfileEnabled) R.drawable.ic_diffusers_filled else R.drawable.ic_diffusers,
    )

    @Parcelize
    data object Explore : BottomNavItem(
        R.string.title_discover,
        R.drawable.ic_discover,
        if (Deliveries.isNewNavigationWithMyProfileEnabled) R.drawable.ic_discover_filled else R.drawable.ic_discover,
    )

    @Parcelize
    data object Orders : BottomNavItem(
        R.string.title_orders,
        R.drawable.ic_orders,
        R.drawable.ic_orders_filled,
    )

    @Parcelize
    data object Deliveries : BottomNavItem(
        R.string.title_deliveries,
        R.drawable.ic_box,
        R.drawable.ic_box,
    )

    @Parcelize
    data object MyPura : BottomNavItem(
        R.string.title_mypura,
        R.drawable.ic_my_profile,
        R.drawable.ic_my_profile_filled,
    )

    @Parcelize
    data object Settings : BottomNavItem(
        R.string.title_settings,
        R.drawable.ic_settings,
        R.drawable.ic_settings,
    )

    companion object {
        // Unknown keys, including case variants such as "Shop", return null; "fragrance" yields
        // Subscriptions and "discover" yields Explore.
        fun fromTab(tab: String) = when (tab) {
            "shop" -> Shop
            "diffusers" -> Diffusers
            "fragrance" -> Subscriptions
            "discover" -> Explore
            "orders" -> Orders
            "deliveries" -> Deliveries
            "mypura" -> MyPura
            "settings" -> Settings
            else -> null
        }
    }
}
