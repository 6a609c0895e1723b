/*
 * Builds two analytics events and checks the property forms they produce: parameters() as a JSON
 * object, and for the button tap also parametersAsMap() as nested Kotlin maps. The screen passed
 * as source supplies click_source and flow, and the null or unset values checked here come out as
 * empty strings. end_time depends on the clock, so it is only checked for presence, and the rest
 * is compared with it removed.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AuthMethodsScreen
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * How analytics events build the properties they send: a button tap takes its click source and flow from the
 * screen it was shown on, and a device event merges the diffuser's data into its custom properties.
 */
class AnalyticsEventPropertiesTest {

    /**
     * Parses the expected JSON text, so key order and line breaks in the literals do not matter;
     * JsonObject equality compares content.
     */
    private fun json(text: String) = Json.parseToJsonElement(text) as JsonObject

    @Test
    fun buttonTapTakesClickSourceAndFlowFromItsScreen() {
        // A null deviceId is expected to appear as an empty device_id inside custom_properties.
        val event = CancelTapped(source = AuthMethodsScreen(AnalyticsAppFlow.AUTH_FLOW_V2), deviceId = null)

        assertEquals("Button Tapped", event.key)
        assertEquals(
            json(
                """{"event_type":"user","click_source":"Auth Methods Screen","flow":"Auth Flow v2",
                   "button_text":"Cancel","custom_properties":{"device_id":""}}"""
            ),
            event.parameters(),
        )
        assertEquals(
            mapOf(
                "event_type" to "user",
                "click_source" to "Auth Methods Screen",
                "flow" to "Auth Flow v2",
                "button_text" to "Cancel",
                "custom_properties" to mapOf("device_id" to ""),
            ),
            event.parametersAsMap(),
        )
    }

    @Test
    fun deviceEventMergesDiffuserDataIntoCustomProperties() {
        val diffuser = DiffuserData("d-1", DiffuserAnalyticsType.PURA_4, hw = "4.0", diffuserName = "Hall")
        val event = FirmwareUpdateFinish(diffuser, success = true, currentFirmware = null, flow = AnalyticsAppFlow.SETUP_UPDATE)

        val parameters = event.parameters()
        assertEquals("Firmware Update Finish", event.key)
        // Removing custom_properties and rewrapping the remaining entries in a JsonObject allows a
        // direct comparison with the parsed literal.
        assertEquals(
            json("""{"event_type":"device","diffuser_id":"d-1","flow":"Setup Update"}"""),
            JsonObject(parameters.filterKeys { it != "custom_properties" }),
        )
        val custom = parameters.getValue("custom_properties").jsonObject
        // end_time holds the moment the event was built, so only its presence is asserted.
        assertTrue(custom.containsKey("end_time"))
        assertEquals(
            json(
                """{"diffuser_id":"d-1","diffuser_type":"Pura 4","hw":"4.0","fw":"","diffuser_name":"Hall",
                   "success":true,"current_firmware":"","variant":""}"""
            ),
            JsonObject(custom.filterKeys { it != "end_time" }),
        )
    }
}
