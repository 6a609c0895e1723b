/*
 * Pairs a check-email next action with its payload; Gson builds it through
 * CheckEmailResponseEntityDeserializer rather than field by field.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(CheckEmailResponseEntityDeserializer::class)
data class CheckEmailResponseEntity(val nextAction: CheckEmailNextAction, val additionalData: CheckEmailAdditionalData)
