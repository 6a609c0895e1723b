/*
 * App event with no diffuser that records which getting-started educational item, by id, was
 * viewed.
 */
package com.daldevio.base.analytics

class GettingStartedWithPuraEducationalItemViewed(
    itemId: String
) : DefaultAppEvent(
    "Getting Started With Pura Educational Item Viewed",
    diffuser = null,
    properties = mapOf(
        "getting_started_with_pura_educational_item_id" to itemId
    )
)
