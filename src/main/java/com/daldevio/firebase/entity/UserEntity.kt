package com.daldevio.firebase.entity

import androidx.annotation.Keep
import unnamed.pm8
import unnamed.z0d

/**
 * All fields default, so a no-argument constructor exists.
 */
@pm8
@Keep
class UserEntity(
    @get:z0d("uid") @set:z0d("uid")
    var userId: String = "",

    @get:z0d("created") @set:z0d("created")
    var created: Long = 0,

    @get:z0d("email") @set:z0d("email")
    var email: String = "",

    @get:z0d("full_name") @set:z0d("full_name")
    var name: String? = null,

    @get:z0d("devices") @set:z0d("devices")
    var devices: Map<String, Int>? = null,

    @get:z0d("subscription") @set:z0d("subscription")
    var subscription: SubscriptionEntity = SubscriptionEntity(),
) {

    /**
     * Only the map's keys are used; a null map gives an empty set.
     */
    val deviceIds: Set<String> get() = devices?.keys ?: emptySet()
}
