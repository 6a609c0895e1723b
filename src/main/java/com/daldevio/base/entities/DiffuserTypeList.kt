/*
 * Gson model wrapping the list of diffuser model entries.
 */
package com.daldevio.base.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DiffuserTypeList(
    @SerializedName("diffuserTypeList")
    val diffuserTypeList: List<DiffuserTypeDetails>,
) {
    /**
     * Uses the first entry with the given type; a type with no entry counts as disabled.
     */
    fun isEnabled(diffuserType: DiffuserType): Boolean =
        diffuserTypeList.find {
            it.diffuserType == diffuserType
        }?.isEnabled ?: false
}
