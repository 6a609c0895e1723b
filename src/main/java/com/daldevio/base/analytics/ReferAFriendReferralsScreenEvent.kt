/*
 * Screen-view event for the referrals screen, identified by its fixed name.
 */
package com.daldevio.base.analytics

class ReferAFriendReferralsScreenEvent : DefaultScreenViewedEvent("Refer A Friend - Referrals Screen")
