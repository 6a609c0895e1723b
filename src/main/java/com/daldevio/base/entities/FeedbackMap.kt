package com.daldevio.base.entities

import kotlinx.serialization.Serializable

/**
 * User feedback as nested maps: each string key maps to a Map<String, Boolean> of values.
 */
@Serializable(with = FeedbackMapSerializer::class)
data class FeedbackMap(val userFeedback: Map<String, Map<String, Boolean>> = mutableMapOf<String, Map<String, Boolean>>())
