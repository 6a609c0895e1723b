/*
 * Screen-view event for the past referrals screen, identified by its fixed name.
 */
package com.daldevio.base.analytics

class ReferAFriendPastReferralsScreenEvent : DefaultScreenViewedEvent("Refer A Friend - Past Referrals Screen")
