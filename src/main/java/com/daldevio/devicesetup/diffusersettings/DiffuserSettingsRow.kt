package com.daldevio.devicesetup.diffusersettings

/**
 *  Contains diffuser setting rows for the recycler view
 */
enum class DiffuserSettingsRow {
    /**
     * Declaration order fixes ordinal() and the order of entries, so reordering changes both for
     * any code that relies on them.
     */
    AWAY_MODE,
    SCHEDULES,
    AMBIENT_MODE,
    ROOM_NAME,
    WIFI_NETWORK,
    TIMEZONE,
    DIFFUSER_INFO,
    FORGET_DIFFUSER,
    SWAP_BAY_1_FRAGRANCE,
    SWAP_BAY_2_FRAGRANCE,
}
