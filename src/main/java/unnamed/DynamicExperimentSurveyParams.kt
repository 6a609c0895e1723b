package unnamed

/**
 * What the experiment survey sheet is opened with: the survey to load, the diffuser and fragrance
 * its questions name, and the session it belongs to (reported with the completed survey).
 */
data class DynamicExperimentSurveyParams(
    val surveyId: String,
    val diffuserName: String,
    val fragranceName: String,
    val sessionId: String,
    val isRepeat: Boolean,
    val attemptCount: Int,
)
