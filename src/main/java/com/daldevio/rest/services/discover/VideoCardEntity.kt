package com.daldevio.rest.services.discover

import unnamed.zaj

/**
 * Only action may be absent. Duration stays a string rather than a number.
 */
data class VideoCardEntity(
    @zaj("id") val id: String,
    @zaj("title") val title: String,
    @zaj("description") val description: String,
    @zaj("duration") val duration: String,
    @zaj("thumbnail_url") val thumbnailUrl: String,
    @zaj("video_url") val videoUrl: String,
    @zaj("sequence") val sequence: Int,
    @zaj("action") val action: ActionEntity?
)
