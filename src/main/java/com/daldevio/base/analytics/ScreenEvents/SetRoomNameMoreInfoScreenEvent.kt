/*
 * Reports the room name more info step of diffuser setup.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * Accepts only the HomeDiffuserSetup version, passed by name to DiffuserSetupScreenEvent.
 */
internal class SetRoomNameMoreInfoScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent("Set Room Name - More Info Screen", flow, diffuserSetupVersion = diffuserSetupVersion)
