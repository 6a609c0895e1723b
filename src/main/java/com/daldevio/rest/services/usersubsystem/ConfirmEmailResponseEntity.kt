/*
 * Pairs a confirm-email next action with its payload; Gson builds it through
 * ConfirmEmailResponseEntityDeserializer rather than field by field.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(ConfirmEmailResponseEntityDeserializer::class)
data class ConfirmEmailResponseEntity(val nextAction: ConfirmEmailNextAction, val additionalData: ConfirmEmailAdditionalData)
