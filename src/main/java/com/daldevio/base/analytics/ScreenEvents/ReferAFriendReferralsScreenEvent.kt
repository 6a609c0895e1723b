/*
 * Reports a view of the referrals screen under a fixed name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ReferAFriendReferralsScreenEvent : DefaultScreenViewedEvent("Refer A Friend - Referrals Screen")
