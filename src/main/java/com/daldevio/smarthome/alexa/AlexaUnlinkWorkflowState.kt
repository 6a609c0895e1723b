/*
 * Lists the stages an unlink workflow moves through, from not started to complete or failure.
 */
package com.daldevio.smarthome.alexa

enum class AlexaUnlinkWorkflowState {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETE,
    FAILURE,

}
