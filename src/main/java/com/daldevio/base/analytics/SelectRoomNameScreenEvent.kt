/*
 * Diffuser-setup screen event for the room-name selection step, forwarding flow and setup version.
 */
package com.daldevio.base.analytics

class SelectRoomNameScreenEvent(
    flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent("Select Room Name Screen", flow, diffuserSetupVersion)
