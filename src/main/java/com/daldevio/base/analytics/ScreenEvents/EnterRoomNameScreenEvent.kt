/*
 * Passes the room-name screen to DiffuserSettingsScreenEvent. The variant type only accepts the
 * HomeDiffuserSetup kind of setup version.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class EnterRoomNameScreenEvent(
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSettingsScreenEvent(
    screenName = "Enter Room Name Screen",
    flow = flow,
    variant = variant
)
