/*
 * Decoded details of one item: its text colours, a content string, and the nested header and
 * footer objects read from the same JSON.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

/**
 * Only the header and footer are nested objects; every other field is a String.
 */
data class ItemDetailsEntity(
        @SerializedName("title_text_color")
        val titleTextColor: String,
        @SerializedName("category_text_color")
        val categoryTextColor: String,
        @SerializedName("content")
        val content: String ,
        @SerializedName("content_text_color")
        val contentTextColor: String,
        @SerializedName("header")
        val header: HeaderEntity,
        @SerializedName("footer")
        val footer: FooterItemEntity
        )
