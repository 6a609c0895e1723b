/*
 * App event with no diffuser that records positive or negative feedback on a getting-started
 * educational item, keyed by the item's id.
 */
package com.daldevio.base.analytics

class GettingStartedWithPuraEducationalItemFeedbackProvided(
    itemId: String,
    isFeedbackPositive: Boolean
) : DefaultAppEvent(
    "Getting Started With Pura Educational Item Feedback Provided",
    diffuser = null,
    properties = mapOf(
        "getting_started_with_pura_educational_item_id" to itemId,
        "getting_started_with_pura_educational_item_feedback" to isFeedbackPositive
    )
)
