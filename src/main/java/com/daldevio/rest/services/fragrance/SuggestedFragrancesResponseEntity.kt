/*
 * Carries the suggestedFragrances JSON array as a java.util.ArrayList of strings, declared
 * non-null.
 */
package com.daldevio.rest.services.fragrance

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class SuggestedFragrancesResponseEntity(
    @SerializedName("suggestedFragrances") val suggestedFragrances: ArrayList<String>
)
