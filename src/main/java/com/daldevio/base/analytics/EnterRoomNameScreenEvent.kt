/*
 * Settings-family screen-view event for the room-name entry screen, with flow and variant.
 */
package com.daldevio.base.analytics

class EnterRoomNameScreenEvent(
  flow: AnalyticsAppFlow,
  variant: DiffuserSetupVersion
) :
  DiffuserSettingsScreenEvent(
    "Enter Room Name Screen", flow, variant
  )
