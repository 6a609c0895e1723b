package com.daldevio.firebase.entity

import androidx.annotation.Keep
import com.daldevio.base.entities.SubscriptionStateEnum
import unnamed.pm8
import unnamed.z0d

@pm8
@Keep
class SubscriptionEntity(
    @get:z0d("state") @set:z0d("state")
    var state: String? = null,
    @get:z0d("period") @set:z0d("period")
    var period: Int? = null
) {

    /**
     * A null state means ACTIVE; a name not in SubscriptionStateEnum makes valueOf throw
     * IllegalArgumentException.
     */
    val subscriptionState: SubscriptionStateEnum
        get() = state?.uppercase()?.let<String, SubscriptionStateEnum>(SubscriptionStateEnum::valueOf) ?: SubscriptionStateEnum.ACTIVE
}
