/*
 * Watches a DiffuserStateMachine through two coroutine jobs and turns what it emits into tracked
 * analytics events. start cancels any earlier jobs, then launches one job that reads stateUpdates
 * and one that reads scrollEvents, both on the given dispatcher. A reportable scroll event puts a
 * random errorId on its experience if it has none; the next reportable RenderingStepState of that
 * experience logs it as a StepError and clears it. State updates also reset the injected AppConfig
 * on a first rendered step and when an experience ends, which also passes the ended experience to
 * the callback.
 */
package unnamed

import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ExperienceStateHandler(override val scope: ExperienceScope) : ServiceOwner {
    private val logger: Logger by scope.inject(Logger::class, InjectionParameters(emptyArray<Any>().toList()))
    private val sessionStore: TokenStorage by scope.inject(TokenStorage::class, InjectionParameters(emptyArray<Any>().toList()))
    private val coroutineScope: LoggingCoroutineScope by scope.inject(LoggingCoroutineScope::class, InjectionParameters(emptyArray<Any>().toList()))
    /**
     * Only reset is called on this, at a first rendered step and at an experience end.
     */
    private val timer: AppConfig by scope.inject(AppConfig::class, InjectionParameters(emptyArray<Any>().toList()))

    /**
     * start cancels both jobs before launching new ones.
     */
    private var eventJob: Job? = null
    private var stateJob: Job? = null

    /**
     * Runs until cancelled or the flow ends; only scroll events whose experience shouldReport
     * reach assignErrorIdTo.
     */
    suspend fun collectStateMachine(stateMachine: DiffuserStateMachine) {
        stateMachine.scrollEvents().collect { event ->
            if (isTrackable(event)) {
                assignErrorIdTo(event)
            }
        }
    }

    suspend fun collectEventStream(stateMachine: DiffuserStateMachine, onEndedExperience: (experience: ExperienceState) -> Unit) {
        stateMachine.stateUpdates().collect { state ->
            if (isTrackableEvent(state)) {
                reportEvent(state)
            }

            // These checks sit outside the reporting check, so the reset and the end callback run
            // even when the experience is not reportable.
            if (state is RenderingStepState && state.isFirst) {
                timer.reset()
            } else if (state is EndingExperienceState) {
                timer.reset()
                onEndedExperience(state.experienceState)
            }
        }
    }

    fun start(stateMachine: DiffuserStateMachine, onEndedExperience: (experience: ExperienceState) -> Unit, dispatcher: IoDispatcher = AppDispatchers.io()) {

        // Without this, a second start would leave the earlier collectors running and logging each
        // event twice.
        cancelJobs()
        stateJob = coroutineScope.launch(dispatcher) {
            collectEventStream(stateMachine, onEndedExperience)
        }

        eventJob = coroutineScope.launch(dispatcher) {
            collectStateMachine(stateMachine)
        }
    }

    private fun cancelJobs() {
        stateJob?.cancel()
        eventJob?.cancel()
        stateJob = null
        eventJob = null
    }

    /**
     * Only an experience with no errorId gets one and a log entry; later scroll events are ignored
     * until reportEvent clears the id.
     */
    private fun assignErrorIdTo(event: ScrollEvent) {
        when (event) {
            is ScrollEvent.Started -> {
                if (event.experience.errorId == null) {
                    event.experience.errorId = UUID.randomUUID()
                    event.attachErrorId(event.experience.errorId)

                    logEvent(ExperienceEvent.ScrollStarted(event))
                }
            }
            is ScrollEvent.Settled -> {
                if (event.experience.errorId == null) {
                    event.experience.errorId = UUID.randomUUID()
                    event.attachErrorId(event.experience.errorId)

                    logEvent(ExperienceEvent.ScrollSettled(event))
                }
            }
            ScrollEvent.Idle -> Unit
        }
    }

    private fun isTrackable(event: ScrollEvent): Boolean {
        return when (event) {
            is ScrollEvent.Started -> {
                event.experience.shouldReport()
            }
            is ScrollEvent.Settled -> {
                event.experience.shouldReport()
            }
            // Idle carries no experience, so it is never tracked.
            ScrollEvent.Idle -> false
        }
    }

    @Suppress("KotlinConstantConditions")
    private fun isTrackableEvent(state: StateUpdate): Boolean {
        // Each handled state names its experience through a different property; any other
        // StateUpdate is not reported.
        return when(state) {
            is BeginningStepState -> state.experience.shouldReport()
            is BeginningExperienceState -> state.experience.shouldReport()
            is EndingExperienceState -> state.experienceState.shouldReport()
            is EndingStepState -> state.experience.shouldReport()
            is RenderingStepState -> state.experienceRef.shouldReport()
            else -> false
        }
    }

    /**
     * Example: after a scroll sets an errorId, a RenderingStepState at flatStepIndex 3 logs
     * StepError for index 3 with the id as text, clears it, then logs StepSeen for index 3.
     */
    private fun reportEvent(state: StateUpdate) {
        if (state is RenderingStepState) {
            if (state.isFirst) {
                sessionStore.setLastExperienceDate(Date())

                logEvent(ExperienceEvent.ExperienceStarted(state.experienceRef), ExperienceProperties.from(state.experienceRef.metadata))
            }

            if (state.experienceRef.errorId != null) {
                val errorId = state.experienceRef.errorId

                logEvent(ExperienceEvent.StepError(state.experienceRef, state.flatStepIndex), mapOf("errorId" to errorId.toString()))

                // Clearing lets the next scroll event assign a new id.
                state.experienceRef.errorId = null
            }

            logEvent(ExperienceEvent.StepSeen(state.experienceRef, state.flatStepIndex))
        } else if (state is EndingStepState) {
            if (state.isMarkComplete) {
                logEvent(ExperienceEvent.StepCompleted(state.experience, state.flatStepIndex))
            }
        } else if (state is EndingExperienceState) {
            // Without isTrackAnalytics nothing is logged for the end; with it, isMarkComplete
            // picks completed or dismissed.
            if (state.isTrackAnalytics) {
                if (state.isMarkComplete) {
                    logEvent(ExperienceEvent.ExperienceCompleted(state.experienceState))
                } else {
                    logEvent(ExperienceEvent.ExperienceDismissed(state.experienceState, state.flatStepIndex))
                }
            }
        }
    }

    fun logEvent(event: ExperienceEvent, map: Map<String, Any> = emptyMap()) {
        // putAll runs after the copy, so keys in map override the same keys in event.properties.
        val params = event.properties.toMutableMap()
        params.putAll(map)
        logger.track(event.name, params, currentRoute = false, absoluteRequired = true)
    }
}
