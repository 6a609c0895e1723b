package com.daldevio.rest.services.discover

import unnamed.rdf

/**
 * Both image and icon URLs are required; only display location and action may be null.
 */
data class HorizontalCardEntity(
        @rdf("id") val id: String,
        @rdf("sequence") val sequence: Int,
        @rdf("title") val title: String,
        @rdf("description") val description: String,
        @rdf("image_url") val imageUrl: String,
        @rdf("icon_url") val iconUrl: String,
        @rdf("display_location") val location: String?,
        @rdf("action") val action: ActionEntity?
)
