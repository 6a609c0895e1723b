package com.daldevio.base.analytics

/**
 * The diffuser is null, so this event is not tied to a device.
 */
class FragranceFAQItemViewed(
    position: Int,
    questionId: String,
) : DefaultAppEvent(
    name = "Faq Item Viewed",
    diffuser = null,
    params = mapOf(
        "position" to position,
        "question_id" to questionId,
    ),
)
