package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import unnamed.hba

@Keep
data class SuggestedFragrancesResponseEntity(
    @hba("suggestedFragrances")
    val suggestedFragrances: ArrayList<String>
)
