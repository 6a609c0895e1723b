package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.JsonField

/**
 * No field has a default, so every one must be supplied; colors stay as raw strings and are never
 * parsed here.
 */
data class GettingStartedWithPuraResponseEntities(
    @JsonField("title")
    val title: String,
    @JsonField("title_color")
    val titleColor: String,
    @JsonField("card_background_color")
    val cardBackgroundColor: String,
    @JsonField("card_category_text_color")
    val cardCategoryTextColor: String,
    @JsonField("card_title_text_color")
    val cardTitleTextColor: String,
    @JsonField("card_items")
    val cardItems: List<CardItemEntity>,
    @JsonField("footer")
    val footer: FooterEntity
)
