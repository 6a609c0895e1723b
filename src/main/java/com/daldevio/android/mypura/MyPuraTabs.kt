package com.daldevio.android.mypura

import androidx.annotation.StringRes

/**
 * Represents the main tabs within the `My PURA` feature.
 *
 * Each tab is associated with a string resource that provides its localized title.
 *
 * @property titleRes Resource ID of the string to display as the tab's title.
 */
enum class MyPuraTabs(@StringRes val titleRes: Int) {
    /**
     * Declaration order sets ordinal and entries order, so reordering these changes both.
     */
    SCENT_PROFILE(R.string.my_pura_tab_scent_profile),
    ORDERS(R.string.my_pura_tab_orders),
    FAVOURITES(R.string.my_pura_tab_favorites),
    SETTINGS(R.string.my_pura_tab_settings)
}
