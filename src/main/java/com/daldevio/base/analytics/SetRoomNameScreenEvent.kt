/*
 * Diffuser-setup screen event for setting the room name, forwarding flow and setup version
 * unchanged.
 */
package com.daldevio.base.analytics

class SetRoomNameScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent("Set Room Name Screen", flow, diffuserSetupVersion)
