/*
 * App event with no diffuser that records use of a getting-started educational item's navigation
 * link, carrying the item id, the link type and the link itself as plain strings.
 */
package com.daldevio.base.analytics

class GettingStartedWithPuraEducationalItemNavigationLinkUsed(
    itemId: String,
    navigationLinkType: String,
    navigationLink: String
) : DefaultAppEvent(
    "Getting Started With Pura Educational Item Navigation Link Used",
    diffuser = null,
    properties = mapOf(
        "getting_started_with_pura_educational_item_id" to itemId,
        "getting_started_with_pura_educational_item_navigation_link_type" to navigationLinkType,
        "getting_started_with_pura_educational_item_navigation_link" to navigationLink
    )
)
