/*
 * String keys under one shared prefix, suited to naming Intent or Bundle extras for the device
 * setup flow. Because they are const val, each use is inlined at compile time, so a screen that
 * writes an extra and one that reads it must both use the same constant, and renaming a value
 * changes the key on both sides.
 */
package com.daldevio.devicesetup.utility

const val EXTRA_DEVICE_ID = "com.daldevio.android.extra.device_id"
const val EXTRA_DEVICE_TYPE = "com.daldevio.android.extra.device_type"
const val EXTRA_DEVICE_NEEDS_RESET = "com.daldevio.android.extra.device_needs_reset"
const val EXTRA_DEVICE_SETUP_TYPE = "com.daldevio.android.extra.device_setup_type"
const val EXTRA_DEVICE_SETUP_FINISHED = "com.daldevio.android.extra.device_setup_finished"
const val EXTRA_BAY_TYPE = "com.daldevio.android.extra.bay_type"
const val EXTRA_ACTION = "com.daldevio.android.extra.action"
const val EXTRA_NEXT_STEP = "com.daldevio.android.extra.next_step"
const val EXTRA_SKIP_SCREEN = "com.daldevio.android.extra.skip_screen"
const val EXTRA_DEVICE_SETUP_ENTITY = "com.daldevio.android.extra.device_setup_entity"
const val EXTRA_NO_VIAL_SKIP_SCREEN = "com.daldevio.android.extra.no_vial_skip_screen"
