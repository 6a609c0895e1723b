/*
 * Maps a user record from Firebase, including a devices map keyed by device id and a nested
 * subscription object that Firebase fills from the "subscription" child.
 */
package com.daldevio.firebase.entity

import androidx.annotation.Keep
import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.PropertyName

/**
 * Defaults on every field let Firebase build an empty instance, with subscription starting as a
 * fresh SubscriptionEntity.
 */
@IgnoreExtraProperties
@Keep
class UserEntity(
    @get:PropertyName("uid") @set:PropertyName("uid")
    var userId: String = "",

    @get:PropertyName("created") @set:PropertyName("created")
    var created: Long = 0,

    @get:PropertyName("email") @set:PropertyName("email")
    var email: String = "",

    @get:PropertyName("full_name") @set:PropertyName("full_name")
    var name: String? = null,

    @get:PropertyName("devices") @set:PropertyName("devices")
    var devices: Map<String, Int>? = null,

    @get:PropertyName("subscription") @set:PropertyName("subscription")
    var subscription: SubscriptionEntity = SubscriptionEntity(),
) {

    /**
     * Only the map's keys are used as ids; its Int values are ignored, and a null map yields an
     * empty set.
     */
    val deviceIds: Set<String> get() = devices?.keys ?: emptySet()
}
