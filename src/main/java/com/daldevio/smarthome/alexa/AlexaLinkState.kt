/*
 * Link states for the Alexa skill screen: Init, SkillLinked with a LinkWorkflowState, and
 * SkillUnlinked carrying AlexaAuthState progress. Every state exposes optional ErrorData.
 */
package com.daldevio.smarthome.alexa

import unnamed.ErrorData
import unnamed.LinkWorkflowState

sealed class AlexaLinkState(val baseErrorData: ErrorData? = null) {
    /**
     * Each subclass fills this from its own constructor parameter, which defaults to null.
     */
    abstract val errorData: ErrorData?

    data class Init(override val errorData: ErrorData? = null) : AlexaLinkState()
    data class SkillLinked(
        val workflowState: LinkWorkflowState,
        override val errorData: ErrorData? = null,
    ) : AlexaLinkState()
    data class SkillUnlinked(
        val workflowState: AlexaAuthState,
        override val errorData: ErrorData? = null,
    ) : AlexaLinkState()
}
