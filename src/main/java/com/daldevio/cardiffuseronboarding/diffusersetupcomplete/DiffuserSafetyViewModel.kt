package com.daldevio.cardiffuseronboarding.diffusersetupcomplete

/**
 * Call-type identifiers; the three values are distinct, so each names a separate call type.
 */
private const val SET_ONBOARDED_FLAG_COMMAND =
        "com.daldevio.android.call_type.set_onboarded_flag_command"
private const val OBSERVE_CAR_DIFFUSER_SCREEN_STATE =
        "com.daldevio.android.call_type.observe_car_diffuser_screen_state"
private const val OBSERVE_DIFFUSER_CONNECTION_STATE =
    "com.daldevio.android.call_type.observe_diffuser_connection_state"
