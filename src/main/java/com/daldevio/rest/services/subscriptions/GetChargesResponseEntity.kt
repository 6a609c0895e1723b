package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * charges is non-nullable with no default, so the key is expected.
 */
data class GetChargesResponseEntity(
    @JsonName("charges") val charges: List<ChargeDto>,
)
