package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.JsonField

/**
 * The nested header and footer are required; content and colors stay as raw strings with no
 * checks.
 */
data class ItemDetailsEntity(
        @JsonField("title_text_color")
        val titleTextColor: String,
        @JsonField("category_text_color")
        val categoryTextColor: String,
        @JsonField("content")
        val content: String ,
        @JsonField("content_text_color")
        val contentTextColor: String,
        @JsonField("header")
        val header: HeaderEntity,
        @JsonField("footer")
        val footer: FooterItemEntity
        )
