/*
 * Holds the string keys that analytics events use for their properties and names, grouped by topic
 * and exposed as compile-time constants on a companion object, so callers can import them one at a
 * time, as AppRatingUpdated does with ACTION_KEY and RATING_KEY. The class has no state and no
 * instance members. At runtime only the string values matter, because those values, not the
 * constant names, end up as keys in event property maps.
 */
package com.daldevio.base.analytics

class AnalyticsKeyConstants {

    /**
     * A const val in a companion object is inlined as a literal wherever it is used, so a changed
     * value reaches a caller only when that caller is recompiled.
     */
    companion object {

        // Generic
        const val NAME_KEY = "name"
        const val IDENTIFIER_KEY = "identifier"
        const val DESCRIPTION_KEY = "description"
        const val TYPE_KEY = "type"
        const val ERROR_KEY = "error"
        const val DEVICE_TYPE_KEY = "device_type"
        /**
         * The constant name and its string value differ here; the value is what appears in sent
         * properties, so renaming the constant must leave the string unchanged.
         */
        const val FEATURE_FLAGS_KEY = "ld_values"
        const val INPUT_METHOD_KEY = "input_method"
        const val TITLE_KEY = "title"
        const val PAGE_KEY = "page"
        const val REASON_KEY = "reason"
        const val ON_KEY = "on"
        const val TRIGGER_KEY = "trigger"
        const val START_TIME_KEY = "start_time"
        const val END_TIME_KEY = "end_time"
        const val RESULT_KEY = "result"
        const val ROOM_NAME_KEY = "room_name"
        const val ROOM_TYPE_KEY = "room_type"
        const val VIEW_TYPE_KEY = "view_type"
        const val SIZE_KEY = "size"
        const val APP_VERSION_KEY = "app_version"
        const val BATTERY_REMAINING_KEY = "battery_remaining"
        const val CHARGING_KEY = "charging"
        const val BAY_KEY = "bay"
        const val EVENT_KEY = "event"
        const val EVENT_NAME_KEY = "event_name"
        const val ACTION_KEY = "action"
        const val DIFFUSERS_KEY = "diffusers"
        const val ELAPSED_TIME_KEY = "elapsed_time"
        const val DYNAMIC_TYPE_SIZE_KEY = "dynamic_type_size"
        const val FONT_SCALE_KEY = "font_scale"
        const val COLOR_KEY = "color"
        const val LIGHT_KEY = "light"
        const val INTENSITY_KEY = "intensity"
        const val MODE_KEY = "mode"
        const val DEVICE_ID_KEY = "device_id"
        const val FRAGRANCE_NAME_KEY = "fragrance_name"
        const val FRAGRANCE_BRAND_KEY = "fragrance_brand"
        const val CARTRIDGE_ID_KEY = "cartridge_id"
        const val DIFFUSER_ID_KEY = "diffuser_id"
        const val DIFFUSER_NAME_KEY = "diffuser_name"
        const val DIFFUSER_INTENSITY_KEY = "diffuser_intensity"
        /**
         * Unlike most entries, this name has no _KEY suffix, and neither do SETUP_TYPE,
         * RANGE_IN_METERS and PAYLOAD; they are still plain string constants like the rest.
         */
        const val DAYS_SINCE_REFILL = "days_since_refill"
        const val BLUETOOTH_ENABLED_KEY = "bluetooth_enabled"
        const val DIFFUSER_TYPE_KEY = "diffuser_type"
        /**
         * This is the only camelCase value in the generic group, while its neighbours are
         * snake_case; map keys match only as exact strings, so its casing must be kept as written.
         */
        const val DISPLAY_NAME_KEY = "displayName"
        const val STATE_KEY = "state"
        const val STATUS_KEY = "status"
        const val START_KEY = "start"
        const val SUCCESS_KEY = "success"
        const val DURATION_KEY = "duration"
        const val BRAND_KEY = "brand"
        const val SKU_KEY = "sku"
        const val VARIANT_KEY = "variant"
        const val VARIANT_SKU_KEY = "variant_sku"
        const val VALUE_KEY = "value"
        const val HELPFUL_KEY = "helpful"
        const val PLACE_KEY = "place"
        const val CURRENT_FIRMWARE_KEY = "current_firmware"
        const val POSITION_KEY = "position"
        const val TIME_ZONE_KEY = "time_zone"
        const val RUNTIME_KEY = "runtime"
        const val DEVICE_COUNT_KEY = "device_count"
        const val APP_PERMISSIONS_KEY = "app_permissions"
        const val BLUETOOTH_APP_PERMISSION_KEY = "bluetooth_app_permission"
        const val LOCATION_KEY = "location"
        const val BLUETOOTH_KEY = "bluetooth"
        const val CAMERA_KEY = "camera"
        const val NOTIFICATION_KEY = "notification"
        const val SETUP_TYPE = "setup_type"
        const val DAYS_KEY = "days"
        const val CONFLICT_RUNNING_KEY = "conflict_with_running_schedule"
        const val CONFLICT_SCHEDULE_KEY = "conflict_with_future_schedule"
        const val RUNNING_MODE_KEY = "running_mode"
        const val IS_RUNNING_KEY = "is_running"
        const val SWAPPED_KEY = "swapped"
        const val ACCESSIBILITY_KEY = "accessibility"
        const val END_KEY = "end"
        const val BLUETOOTH_NAME_KEY = "bluetooth_name"
        const val FW_KEY = "fw"
        const val HW_KEY = "hw"
        const val OLD_WEARING_TIME_KEY = "old_wearing_time"
        const val WEARING_TIME_KEY = "wearing_time"
        const val DEVICE_SETUP_VERSION_KEY = "device_setup_version"
        const val CLICK_SOURCE_KEY = "click_source"
        const val NETWORK_SECURED_KEY = "network_secured"
        const val SERIAL_ID_KEY = "serial_id"
        const val EVENT_TYPE_KEY = "event_type"
        const val RSSI_KEY = "rssi"
        const val RANGE_IN_METERS = "range_meters"
        const val METHOD_KEY = "method"
        const val FLOW_KEY = "flow"
        const val PLATFORM_KEY = "platform"
        const val EMAIL_KEY = "email"
        const val SERVICE_KEY = "service"
        const val RATING_KEY = "rating"

        // Analytics Fragrance
        const val FRAGRANCE_CODE_KEY = "fragrance_code"
        const val FRAGRANCE_SKU_KEY = "fragrance_sku"
        /**
         * The value carries an extra word the constant name lacks, so searching for the sent key
         * by constant name alone will not find it.
         */
        const val FRAGRANCE_TIMESTAMP_KEY = "fragrance_added_timestamp"
        const val FRAGRANCE_REMAINING_KEY = "fragrance_remaining"

        // Question
        const val QUESTION_ID_KEY = "question_id"

        // User Properties
        const val IS_ONBOARDED_KEY = "is_onboarded"

        // Payload for the custom properties
        const val CUSTOM_PROPERTIES_KEY = "custom_properties"
        const val PAYLOAD = "payload"

        // Screen
        const val SCREEN_VIEWED_KEY = "Screen"
        const val SCREEN_NAME_KEY = "screen_name"

        // Button Tapped
        const val BUTTON_TAPPED_KEY = "Button Tapped"
        const val BUTTON_TEXT_KEY = "button_text"

        // App Event
        const val APP_EVENT_KEY = "App Event"
    }

}
