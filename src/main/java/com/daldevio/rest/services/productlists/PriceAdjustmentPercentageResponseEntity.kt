package com.daldevio.rest.services.productlists

import unnamed.zaj

/**
 * adjustmentPercentage is a plain Float; no range or sign is enforced here.
 */
data class PriceAdjustmentPercentageResponseEntity(
    @field:zaj("adjustmentPercentage") val adjustmentPercentage: Float
)
