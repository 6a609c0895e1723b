/*
 * Reports a view of the past referrals screen under a fixed name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ReferAFriendPastReferralsScreenEvent : DefaultScreenViewedEvent("Refer A Friend - Past Referrals Screen")
