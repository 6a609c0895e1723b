/*
 * Groups screen views for beta-program and survey screens under one base class. Each nested class
 * fixes a screen name and builds its property map from string arguments, and the base forwards
 * everything to DefaultScreenViewedEvent. Unlike most screen names here, these names have no
 * spaces.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * customProperties may be null as well as empty. With no argument it defaults to an empty map,
 * which is forwarded as-is.
 */
abstract class Experiment(
    screenName: String,
    flow: AnalyticsAppFlow,
    customProperties: Map<String, Any>? = mapOf()
) : DefaultScreenViewedEvent(
    screenName = screenName,
    flow = flow,
    customProperties = customProperties
) {
    /**
     * Sends diffuser_id as its only custom property, the same key that ExitBetaConfirmationScreen
     * uses.
     */
    class BetaParticipationThankYouScreen(
        diffuserId: String,
        flow: AnalyticsAppFlow
    ) : Experiment(
        screenName = "BetaParticipationThankYouScreen",
        flow = flow,
        customProperties = mapOf("diffuser_id" to diffuserId)
    )

    /**
     * Sends one diffuser_id entry, so diffuserId "abc" gives mapOf("diffuser_id" to "abc").
     */
    class ExitBetaConfirmationScreen(
        diffuserId: String,
        flow: AnalyticsAppFlow
    ) : Experiment(
        screenName = "ExitBetaConfirmationScreen",
        flow = flow,
        customProperties = mapOf("diffuser_id" to diffuserId)
    )

    /**
     * Sends two entries: the diffuser_id and the fragrance_name shown on the explanation screen.
     */
    class BetaProgramExplanationScreen(
        diffuserId: String,
        fragranceName: String,
        flow: AnalyticsAppFlow
    ) : Experiment(
        screenName = "BetaProgramExplanationScreen",
        flow = flow,
        customProperties = mapOf(
            "diffuser_id" to diffuserId,
            "fragrance_name" to fragranceName
        )
    )

    /**
     * Keys the survey view by survey_id and also records the exact question_text shown.
     */
    class InAppSurveyScreen(
        surveyId: String,
        questionText: String,
        flow: AnalyticsAppFlow
    ) : Experiment(
        screenName = "InAppSurveyScreen",
        flow = flow,
        customProperties = mapOf(
            "survey_id" to surveyId,
            "question_text" to questionText
        )
    )
}
