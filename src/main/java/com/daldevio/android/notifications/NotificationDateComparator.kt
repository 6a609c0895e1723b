/*
 * Orders notifications newest first: comparing b's date with a's reverses the natural date order.
 */
package com.daldevio.android.notifications

import com.daldevio.datasources.entity.Notification

import java.util.Comparator

class NotificationDateComparator : Comparator<Notification> {
    override fun compare(a: Notification, b: Notification): Int = compareValues(b.date, a.date)
}
