package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.zaj

/**
 * Same type-plus-details shape as ActionEntity, but holding footer details.
 */
data class FooterItemEntity(
    @zaj("type") val type: String,
    @zaj("details") val details: FooterDetailsEntity
)
