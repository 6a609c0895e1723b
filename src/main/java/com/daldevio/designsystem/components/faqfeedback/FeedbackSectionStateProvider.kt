/*
 * Holds per information ID whether feedback was given, exposed as a StateFlow.
 */
package com.daldevio.designsystem.components.faqfeedback

import kotlinx.coroutines.flow.StateFlow

interface FeedbackSectionStateProvider {
    val isFeedbackProvided: StateFlow<Boolean>

    fun loadIsFeedbackProvided(informationId: String)
    fun setFeedbackAsProvided(informationId: String)
}
