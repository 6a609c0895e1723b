/*
 * Gson model for one diffuser model entry: its type, display name, enabled state and optional
 * badge data, which defaults to null.
 */
package com.daldevio.base.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DiffuserTypeDetails(
    @SerializedName("diffuserType")
    val diffuserType: DiffuserType,
    @SerializedName("diffuserTypeName")
    val diffuserTypeName: String,
    @SerializedName("isEnabled")
    val isEnabled: Boolean,
    @SerializedName("badgeData")
    val badgeData: BadgeData? = null,
)
