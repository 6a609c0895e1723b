package com.daldevio.rest.services.launchdarkly

/**
 * Request entity for updating a LaunchDarkly segment
 */
data class UpdateLaunchDarklySegmentRequest(
    val operation: String
)
