/*
 * Maps a user's subscription node from Firebase, holding a raw state string and a period, and
 * turns the state into an enum.
 */
package com.daldevio.firebase.entity

import androidx.annotation.Keep
import com.daldevio.base.entities.SubscriptionStateEnum
import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.PropertyName

/**
 * All parameters have defaults, giving Firebase its no-argument constructor.
 */
@IgnoreExtraProperties
@Keep
class SubscriptionEntity(
    @get:PropertyName("state") @set:PropertyName("state")
    var state: String? = null,
    @get:PropertyName("period") @set:PropertyName("period")
    var period: Int? = null
) {

    /**
     * Upper-cases the stored text before valueOf, so "active" gives ACTIVE; a null state falls
     * back to ACTIVE, and text naming no constant makes valueOf throw IllegalArgumentException.
     */
    val subscriptionState: SubscriptionStateEnum
        get() = state?.uppercase()?.let<String, SubscriptionStateEnum>(SubscriptionStateEnum::valueOf) ?: SubscriptionStateEnum.ACTIVE
}
