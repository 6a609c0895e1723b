package com.daldevio.rest.services.subscriptions

import unnamed.JsonField

/**
 * Every field defaults to null, so callers can set just the ones they change. The JSON keys come
 * from the annotations.
 */
data class UpdateCustomerCuratedListRequestEntity(
    @field:JsonField("id")
    val id: String? = null,
    @field:JsonField("designated")
    val designated: String? = null,
    @field:JsonField("display_name")
    val displayName: String? = null,
    @field:JsonField("items")
    val items: List<CuratedListItemDto>? = null
)
