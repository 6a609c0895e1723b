/*
 * Models the Alexa skill screen as one of three states: initial, skill linked with an unlink
 * workflow, or skill unlinked with a link workflow. Each state may carry optional error data.
 */
package com.daldevio.smarthome.alexa

sealed class AlexaSkillUiState(
    open val errorData: AlexaSkillErrorData? = null,
) {
    data class Init(
        override val errorData: AlexaSkillErrorData? = null,
    ) : AlexaSkillUiState()

    data class SkillLinked(
        val workflowState: AlexaUnlinkWorkflowState,
        override val errorData: AlexaSkillErrorData? = null,
    ) : AlexaSkillUiState()

    data class SkillUnlinked(
        val workflowState: AlexaLinkWorkflowState,
        override val errorData: AlexaSkillErrorData? = null,
    ) : AlexaSkillUiState()
}
