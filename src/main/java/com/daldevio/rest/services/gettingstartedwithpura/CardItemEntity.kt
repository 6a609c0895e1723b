/*
 * One card read from JSON, with a sequence number, category, title, image URL and a nested
 * ItemDetailsEntity under item_details.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

data class CardItemEntity(
    @SerializedName("id") val id: String,
    @SerializedName("sequence") val sequence: Int,
    @SerializedName("category") val category: String,
    @SerializedName("title") val title: String,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("item_details") val itemDetails: ItemDetailsEntity
)
