/*
 * Defines button-tap events for the beta-test and survey experiment screens, on top of
 * DefaultButtonTappedEvent. Each subclass defaults buttonText to its visible label and attaches a
 * small fixed property map. Invitation and exit taps are keyed by diffuser_id. Survey taps are
 * keyed by survey_id plus fragrance_name.
 */
package com.daldevio.base.analytics.ButtonTappedEvents

import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent

abstract class Experiment : DefaultButtonTappedEvent {
    constructor(
        source: DefaultScreenViewedEvent,
        buttonText: String = "",
        customProperties: Map<String, Any> = emptyMap()
    ) : super(source, buttonText, customProperties)

    /**
     * The "Join the test" default applies only when the caller omits buttonText. A passed label is
     * recorded instead.
     */
    class JoinTheTestTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "Join the test",
        diffuserId: String,
        fragranceName: String
    ) : Experiment(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "diffuser_id" to diffuserId,
            "fragrance_name" to fragranceName
        )
    )

    /**
     * Carries only diffuser_id, with no fragrance name.
     */
    class ContinueTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "Continue",
        diffuserId: String,
    ) : Experiment(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "diffuser_id" to diffuserId
        )
    )

    /**
     * Same payload shape as JoinTheTestTapped; only the event class and default label differ.
     */
    class NoThanksTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "No thanks",
        diffuserId: String,
        fragranceName: String
    ) : Experiment(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "diffuser_id" to diffuserId,
            "fragrance_name" to fragranceName
        )
    )

    /**
     * Identified by survey_id rather than diffuser_id, matching the survey keys in
     * SurveyCompleted.
     */
    class DismissSurveyTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "Dismiss survey",
        surveyId: String,
        fragranceName: String
    ) : Experiment(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "survey_id" to surveyId,
            "fragrance_name" to fragranceName
        )
    )

    /**
     * Records one answered question per tap. The answer argument is stored under answer_value, the
     * same key SurveyCompleted uses for each entry.
     */
    class NextTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "Next",
        surveyId: String,
        fragranceName: String,
        questionText: String,
        answer: String
    ) : Experiment(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "survey_id" to surveyId,
            "fragrance_name" to fragranceName,
            "question_text" to questionText,
            "answer_value" to answer
        )
    )

    /**
     * ConfirmExitBetaTapped and CancelExitBetaTapped send the same diffuser_id payload. Only the
     * class and button label tell them apart.
     */
    class ConfirmExitBetaTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "Exit beta test",
        diffuserId: String
    ) : Experiment(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "diffuser_id" to diffuserId
        )
    )

    /**
     * The default label "Continue the beta test" differs from ContinueTapped's "Continue",
     * although both send only diffuser_id.
     */
    class CancelExitBetaTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "Continue the beta test",
        diffuserId: String
    ) : Experiment(
        source = source,
        buttonText = buttonText,
        customProperties = mapOf(
            "diffuser_id" to diffuserId
        )
    )
}
