package com.daldevio.base.entities

import androidx.annotation.Keep
import unnamed.rdf

/**
 * badgeData is optional and defaults to null.
 */
@Keep
data class DiffuserTypeDetails(
    @rdf("diffuserType")
    val diffuserType: DiffuserType,
    @rdf("diffuserTypeName")
    val diffuserTypeName: String,
    @rdf("isEnabled")
    val isEnabled: Boolean,
    @rdf("badgeData")
    val badgeData: BadgeData? = null,
)
