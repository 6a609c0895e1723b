package com.daldevio.rest.services.subscriptions

import unnamed.zaj

/**
 * onetime defaults to null, so callers must handle an absent purchase.
 */
data class OneTimePurchaseResponseEntity(
    @zaj("onetime") val onetime: OneTimePurchaseDto? = null
)
