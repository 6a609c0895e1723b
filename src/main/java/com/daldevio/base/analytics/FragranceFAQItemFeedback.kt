/*
 * App event with no diffuser recording whether a FAQ question, identified by its id, was marked
 * helpful.
 */
package com.daldevio.base.analytics

class FragranceFAQItemFeedback(
    questionId: String,
    helpful: Boolean,
) : DefaultAppEvent(
    eventName = "Faq Item Feedback",
    diffuser = null,
    properties = mapOf(
        "question_id" to questionId,
        "helpful" to helpful,
    ),
)
