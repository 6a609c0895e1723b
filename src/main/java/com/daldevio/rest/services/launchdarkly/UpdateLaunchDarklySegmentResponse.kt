package com.daldevio.rest.services.launchdarkly

/**
 * Response entity for an update of a LaunchDarkly segment
 */
data class UpdateLaunchDarklySegmentResponse(
    val message: String,
    val success: Boolean
)
