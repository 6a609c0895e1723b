/*
 * App events reporting which room profile choices were loaded for a screen; each subclass fixes
 * only the event name, while the base class wraps the options list as the single property options
 * with event type APP.
 */
package com.daldevio.base.analytics

abstract class RoomProfileOptionsLoaded(
    eventName: String,
    screen: DefaultScreenViewedEvent,
    options: List<String>,
) : DefaultAppEvent(
    eventName = eventName,
    source = screen,
    eventType = EventType.APP,
    properties = mapOf("options" to options),
) {
    /**
     * An empty options list is still sent, as an empty list under options.
     */
    class RoomSizeOptionsLoaded(
        screen: DefaultScreenViewedEvent,
        options: List<String>
    ) : RoomProfileOptionsLoaded(
        eventName = "Room Size Options Loaded",
        screen = screen,
        options = options,
    )

    class RoomTypeOptionsLoaded(
        screen: DefaultScreenViewedEvent,
        options: List<String>,
    ) : RoomProfileOptionsLoaded(
        eventName = "Room Type Options Loaded",
        screen = screen,
        options = options,
    )

    class RoomHeightOptionsLoaded(
        screen: DefaultScreenViewedEvent,
        options: List<String>,
    ) : RoomProfileOptionsLoaded(
        eventName = "Room Height Options Loaded",
        screen = screen,
        options = options,
    )
}
