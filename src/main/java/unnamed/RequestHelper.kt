/*
 * Casts the object to tf. When f.w() is false it logs a BrazeLogger warning and stops; otherwise
 * it hands a new mn, carrying the base URL and time range, to a.
 */
package unnamed

import bo.app.h00
import bo.app.mf
import bo.app.mn
import bo.app.tf
import com.braze.support.BrazeLogger

fun sendRequest(requestObject: h00, startTime: Long, endTime: Long) {
    (requestObject as tf).apply {
        if (!f.w()) {
            with(BrazeLogger) {
                this@apply.brazelog(BrazeLogger.Priority.W) { mf.a.invoke() }
            }
            return@apply
        }
        a(
            mn(
                f,
                e.baseUrlForRequests,
                startTime,
                endTime,
                b,
                0
            )
        )
    }
}
