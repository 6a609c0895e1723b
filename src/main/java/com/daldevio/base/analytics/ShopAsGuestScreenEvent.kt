/*
 * Screen-viewed event for the shop-as-guest screen, identified only by its fixed name.
 */
package com.daldevio.base.analytics

class ShopAsGuestScreenEvent : DefaultScreenViewedEvent("Shop As Guest Screen")
