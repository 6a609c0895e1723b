/*
 * Groups the room profile screen events under one abstract base.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Each nested subclass fixes its own screen name and only asks for a flow, which must be non-null
 * here, unlike the nullable flow of most events. To add a room profile screen, add another nested
 * subclass.
 */
abstract class RoomProfile(screenName: String, flow: AnalyticsAppFlow) : DefaultScreenViewedEvent(screenName, flow) {
    class DiffuserNameScreen(flow: AnalyticsAppFlow): RoomProfile("Diffuser Name Screen", flow)
    class EditDiffuserNameScreen(flow: AnalyticsAppFlow): RoomProfile("Edit Diffuser Name Screen", flow)
    class RoomHeightScreen(flow: AnalyticsAppFlow): RoomProfile("Room Height Selection Screen", flow)
    class RoomProfileScreen(flow: AnalyticsAppFlow): RoomProfile("Room Profile Screen", flow)
    class RoomSizeScreen(flow: AnalyticsAppFlow): RoomProfile("Room Size Selection Screen", flow)
    class RoomTypeScreen(flow: AnalyticsAppFlow): RoomProfile("Room Type Selection Screen", flow)
}
