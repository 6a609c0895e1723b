/*
 * App event with no diffuser recording which FAQ question was viewed and at what position.
 */
package com.daldevio.base.analytics

class FragranceFAQItemViewed(
    position: Int,
    questionId: String,
) : DefaultAppEvent(
    eventName = "Faq Item Viewed",
    diffuser = null,
    properties = mapOf(
        "position" to position,
        "question_id" to questionId,
    ),
)
