package com.daldevio.base.entities

import androidx.annotation.Keep

import unnamed.JsonName

/**
 * The wire values are the lowercase JsonName strings, not the constant names.
 */
@Keep
enum class SubscriptionStateEnum {
  @JsonName("active")
  ACTIVE,

  @JsonName("paused")
  PAUSED,

  @JsonName("cancelled")
  CANCELLED,

  @JsonName("incomplete")
  INCOMPLETE
}
