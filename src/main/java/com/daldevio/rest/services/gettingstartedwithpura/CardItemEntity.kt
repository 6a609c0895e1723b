package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.zaj

/**
 * Every field is non-null, including the nested item details.
 */
data class CardItemEntity(
    @zaj("id") val id: String,
    @zaj("sequence") val sequence: Int,
    @zaj("category") val category: String,
    @zaj("title") val title: String,
    @zaj("image_url") val imageUrl: String,
    @zaj("item_details") val itemDetails: ItemDetailsEntity
)
