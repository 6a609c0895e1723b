/*
 * Subscription states, mapped by Gson from the lowercase strings active, paused, cancelled and
 * incomplete.
 */
package com.daldevio.base.entities

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
enum class SubscriptionStateEnum {
  @SerializedName("active")
  ACTIVE,

  @SerializedName("paused")
  PAUSED,

  @SerializedName("cancelled")
  CANCELLED,

  @SerializedName("incomplete")
  INCOMPLETE
}
