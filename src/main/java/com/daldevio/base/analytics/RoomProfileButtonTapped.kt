/*
 * Button-tap analytics events for the room profile flow; each subclass hands its source screen,
 * button text and fixed custom properties to DefaultButtonTappedEvent.
 */
package com.daldevio.base.analytics

abstract class RoomProfileButtonTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String,
    customProperties: Map<String, Any>,
) : DefaultButtonTappedEvent(source, buttonText, customProperties) {

    /**
     * Sends the chosen option as option_selected; since buttonText has a default but comes first,
     * leaving it out needs a named optionSelected argument.
     */
    class NextTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "",
        optionSelected: String,
    ) : RoomProfileButtonTapped(source, buttonText, mapOf("option_selected" to optionSelected))

    /**
     * Save and skip taps send no custom properties.
     */
    class SaveRoomProfileTapped(source: DefaultScreenViewedEvent, buttonText: String = "") : RoomProfileButtonTapped(source, buttonText, emptyMap())

    class SkipTapped(source: DefaultScreenViewedEvent, buttonText: String = "") : RoomProfileButtonTapped(source, buttonText, emptyMap())

    /**
     * Sends the name under diffuser_name, the same key DiffuserNameTapped uses.
     */
    class SaveDiffuserNameTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "",
        diffuserName: String,
    ) : RoomProfileButtonTapped(source, buttonText, mapOf("diffuser_name" to diffuserName))

    class DiffuserTypeTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "",
        diffuserType: String,
    ) : RoomProfileButtonTapped(source, buttonText, mapOf("diffuser_type" to diffuserType))

    class DiffuserNameTapped(
        source: DefaultScreenViewedEvent,
        buttonText: String = "",
        diffuserName: String,
    ) : RoomProfileButtonTapped(source, buttonText, mapOf("diffuser_name" to diffuserName))
}
