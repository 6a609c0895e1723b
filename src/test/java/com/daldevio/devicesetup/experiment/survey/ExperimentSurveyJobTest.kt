/*
 * Builds DynamicExperimentSurveyViewModel with a Koin module in which a LaunchDarkly proxy answers
 * the experiment-surveys flag with a one-survey JSON value, and an AnalyticsRepository object
 * records logged events. The test polls until the state reaches Content, then checks the title and
 * options taken from that JSON. It then dispatches an answer and a submit and reads the state
 * straight away without polling, so it expects both actions to update the state synchronously on
 * dispatch. Koin is started before each test and stopped after it.
 */
package com.daldevio.devicesetup.experiment.survey

import android.app.Application
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsLog
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.AppEvents.Experiment
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.analytics.UserAnalyticsData
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.launchdarkly.sdk.LDValue
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.emptyFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import unnamed.DynamicExperimentSurveyParams

/** The beta programme's survey: its questions come from the remote experiment-surveys flag, and a submitted answer is reported. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExperimentSurveyJobTest {

    /**
     * Filled only by logEvent below and read by the final assertion.
     */
    private val events = mutableListOf<AnalyticsEvent>()

    @Before
    fun startKoinWithFlags() {
        val app = RuntimeEnvironment.getApplication()
        // The remote flag as the flag service would hand it out: one survey under its id.
        val surveys = LDValue.parse(
            """{"s1": {"survey_title": "Room profiles", "questions": [{"question_id": "q1", "question_text": "How strong was it?", "options": ["Subtle", "Strong"]}]}}"""
        )
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                single<LaunchDarkly> {
                    Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, method, args ->
                        when {
                            // The key is args[0]. This branch must come before the next one,
                            // because jsonValueVariation also ends with "Variation".
                            method.name == "jsonValueVariation" && args[0] == "experiment-surveys" -> surveys
                            // Every other variation call returns args[1], the value the caller
                            // passed in alongside the key, so all other flags take whatever the
                            // view model supplies.
                            method.name.endsWith("Variation") -> args[1]
                            // Flag observers get a flow that completes without emitting.
                            method.name == "observeFeatureFlag" -> emptyFlow<Any>()
                            else -> null
                        }
                    } as LaunchDarkly
                }
                // A full object rather than a proxy. Only logEvent has an effect, and the two
                // history methods return empty flows.
                single<AnalyticsRepository> {
                    object : AnalyticsRepository {
                        override fun logEvent(event: AnalyticsEvent) { events += event }
                        override fun logScreen(screen: ScreenEvent) = Unit
                        override fun setUserData(userAnalyticsData: UserAnalyticsData) = Unit
                        override fun resetUserData() = Unit
                        override fun flush() = Unit
                        override fun eventsFlow() = emptyFlow<AnalyticsLog>()
                        override fun eventsHistory() = emptyFlow<List<AnalyticsLog>>()
                    }
                }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun theSurveyLoadsFromTheFlagAndAnAnswerIsSubmitted() {
        // The survey expected below is the one stored under "s1" in the flag JSON. The remaining
        // parameters are not checked by this test.
        val viewModel = DynamicExperimentSurveyViewModel(
            RuntimeEnvironment.getApplication(), DynamicExperimentSurveyParams("s1", "Office", "Lavender", "session-1", false, 1)
        )
        // Loading the survey is asynchronous, so the loop polls for up to 10 s while idling the
        // main looper. A state that never reaches Content fails with that state in the message.
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value !is DynamicExperimentSurveyUIState.Content) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        val survey = viewModel.uiState.value as DynamicExperimentSurveyUIState.Content
        assertEquals("Room profiles", survey.surveyTitle)
        assertEquals(listOf("Subtle", "Strong"), survey.items.single().options)

        // Passes the item taken from the loaded state, so the answer attaches to that single
        // question.
        viewModel.dispatchViewAction(DynamicExperimentSurveyViewAction.AnswerQuestion(survey.items.single(), "Strong"))
        viewModel.dispatchViewAction(DynamicExperimentSurveyViewAction.SubmitSurvey)

        val submitted = viewModel.uiState.value as DynamicExperimentSurveyUIState.Content
        assertEquals(true, submitted.surveySubmitted)
        assertEquals("Strong", submitted.items.single().answer)
        // Counts only SurveyCompleted events. Other events logged while loading or answering do
        // not affect this check.
        assertEquals(1, events.filterIsInstance<Experiment.SurveyCompleted>().size)
    }
}
