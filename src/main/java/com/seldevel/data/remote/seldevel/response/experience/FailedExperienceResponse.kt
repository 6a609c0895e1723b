package com.seldevel.data.remote.seldevel.response.experience

import java.util.UUID
import com.squareup.moshi.JsonClass

/**
 * Used to catch any failures parsing an ExperienceResponse json, keeping a subset of its fields
 * together with the parse error.
 */
@JsonClass(generateAdapter = true)
internal data class FailedExperienceResponse(
    val id: UUID,
    val name: String?,
    val type: String?,
    val publishedAt: Long?,
    val context: ContextResponse?,
    var error: String? = null,
) : LossyExperienceResponse()
