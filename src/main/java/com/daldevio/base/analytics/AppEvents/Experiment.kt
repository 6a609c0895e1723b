/*
 * Defines app-originated analytics events for the experiment flow, built on DefaultAppEvent. The
 * abstract base hands the event name, source screen, event type and property map to the
 * superclass, and passes diffuserId through as deviceId. SurveyCompleted fixes its name and APP
 * type and packs the session details and survey answers into that property map.
 */
package com.daldevio.base.analytics.AppEvents

import com.daldevio.base.analytics.DefaultAppEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.EventType

abstract class Experiment : DefaultAppEvent {
    constructor(
        eventName: String,
        source: DefaultScreenViewedEvent,
        eventType: EventType = EventType.USER,
        diffuserId: String? = null,
        customProperties: Map<String, Any> = emptyMap()
    ) : super(
        eventName = eventName,
        deviceId = diffuserId,
        eventType = eventType,
        properties = customProperties,
        source = source,
    )

    /**
     * Leaves diffuserId at its null default, so the deviceId is null. zip pairs questions and
     * answers by index and drops the tail of the longer list, so 3 questions with 2 answers give 2
     * survey_results entries.
     */
    class SurveyCompleted(
        screen: DefaultScreenViewedEvent,
        questions: List<String>,
        answers: List<String>,
        fragranceName: String,
        surveyId: String,
        sessionId: String,
        isRepeatSession: Boolean,
        attemptCount: Int
    ) : Experiment(
        eventName = "SurveyCompleted",
        source = screen,
        eventType = EventType.APP,
        customProperties = mapOf(
            "fragrance_name" to fragranceName,
            "survey_id" to surveyId,
            "session_id" to sessionId,
            "is_repeat_session" to isRepeatSession,
            "attempt_count" to attemptCount,
            "survey_results" to questions.zip(answers).map {
                createSurveyQuestionAnswer(it.first, it.second)
            }
        ),
    ) {
        companion object {
            /**
             * Builds one survey result entry. It uses the question_text and answer_value keys that
             * NextTapped in the button-tap experiment events also uses, so per-step taps and the
             * completed survey share a shape.
             */
            fun createSurveyQuestionAnswer(questionText: String, answerValue: String): Map<String, String> {
                return mapOf(
                    "question_text" to questionText,
                    "answer_value" to answerValue
                )
            }
        }
    }
}
