/*
 * Diffuser-setup screen event for the room-name more-info step, forwarding flow and setup version.
 */
package com.daldevio.base.analytics

class SetRoomNameMoreInfoScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent(
    "Set Room Name - More Info Screen", flow, diffuserSetupVersion,
)
