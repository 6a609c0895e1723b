/*
 * Reports a product list detail view with an optional flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ProductListType

class ProductListDetailScreenEvent(
    listType: ProductListType,
    listName: String,
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent(
    screenName = "Product List Detail Screen",
    flow = flow,
    customProperties = mapOf(
        "list_type" to listType.value,
        "list_name" to listName
    )
)
