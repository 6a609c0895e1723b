/*
 * Lists the three kinds of request an AwayModeLocationSetupAction can carry.
 */
package com.daldevio.awaymode.locationsetup

enum class AwayModeLocationSetupActionType {
    SETUP_LOCATION, CHANGE_LOCATION, ADJUST_RANGE
}
