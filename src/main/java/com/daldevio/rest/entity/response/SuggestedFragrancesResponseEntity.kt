/*
 * Carries suggested fragrance names; @Keep stops code shrinking from removing or renaming this
 * class.
 */
package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SuggestedFragrancesResponseEntity(
    @SerializedName("suggestedFragrances")
    val suggestedFragrances: ArrayList<String>
)
