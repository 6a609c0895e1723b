/*
 * Holds one decoded response: a title, colour strings for the title and cards, a list of card
 * items and a footer.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

/**
 * Each property is filled from the snake_case JSON key named in its SerializedName annotation, not
 * from its Kotlin name.
 */
data class GettingStartedWithPuraResponseEntities(
    @SerializedName("title")
    val title: String,
    @SerializedName("title_color")
    val titleColor: String,
    @SerializedName("card_background_color")
    val cardBackgroundColor: String,
    @SerializedName("card_category_text_color")
    val cardCategoryTextColor: String,
    @SerializedName("card_title_text_color")
    val cardTitleTextColor: String,
    @SerializedName("card_items")
    val cardItems: List<CardItemEntity>,
    @SerializedName("footer")
    val footer: FooterEntity
)
