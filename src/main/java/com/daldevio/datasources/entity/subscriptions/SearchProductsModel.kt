/*
 * Bundles search parameters, and the defaults give an empty query at offset 0 with no sort key or
 * session id.
 */
package com.daldevio.datasources.entity.subscriptions

import com.daldevio.base.utility.EMPTY

data class SearchProductsModel(
    val query:String = String.EMPTY,
    val offset:Int = 0,
    val sortKey: ProductSearchSortOptions? = null,
    val searchSessionId: Long? = null,
    val hideOneTimePurchaseProducts:Boolean = false
)
