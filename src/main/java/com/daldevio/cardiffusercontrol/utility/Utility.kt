package com.daldevio.cardiffusercontrol.utility

/**
 * hh is a 12-hour clock, so the trailing a marker tells AM from PM.
 */
internal object Utility {
    /**
     * This is the format for the car last connection date and time
     */
    const val CAR_LAST_CONNECTION_DATE_TIME_FORMAT = "MM.dd.yy hh:mm a"
}
