package com.daldevio.rest.services.discover

import unnamed.rdf

/**
 * Image and video URLs are both nullable, so neither is guaranteed; action may be null.
 */
data class CarouselEntity(
        @rdf("id") val id: String,
        @rdf("sequence") val sequence: Int,
        @rdf("title") val title: String,
        @rdf("description") val description: String,
        @rdf("image_url") val imageUrl: String?,
        @rdf("video_url") val videoUrl: String?,
        @rdf("display_location") val location: String?,
        @rdf("action") val action: ActionEntity?
)
