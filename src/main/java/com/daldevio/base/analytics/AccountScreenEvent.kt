/*
 * Screen-viewed event that passes only the fixed name "Account Screen" to its base.
 */
package com.daldevio.base.analytics

class AccountScreenEvent : DefaultScreenViewedEvent("Account Screen")
