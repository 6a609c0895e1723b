/*
 * Passes the fixed name "Set Room Name Screen", the flow and a HomeDiffuserSetup version up to
 * DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class SetRoomNameScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) :
    DiffuserSetupScreenEvent("Set Room Name Screen", flow, diffuserSetupVersion)
