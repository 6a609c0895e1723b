/*
 * Reports the select room name step of diffuser setup.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * Like the other home-only setup events, accepts only the HomeDiffuserSetup version.
 */
internal class SelectRoomNameScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent("Select Room Name Screen", flow, diffuserSetupVersion = diffuserSetupVersion)
