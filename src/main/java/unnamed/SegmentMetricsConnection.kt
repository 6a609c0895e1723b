/*
 * Supplies an HttpURLConnection to the /m path of the given host over https, sending plain text
 * with output enabled. A chunk length of 0 selects the default chunk size.
 */
package unnamed

import com.segment.analytics.kotlin.core.e
import java.net.HttpURLConnection

class SegmentMetricsConnection : e() {

    override fun c(apiHost: String): HttpURLConnection {
        return a("https://$apiHost/m").apply {
            setRequestProperty("Content-Type", "text/plain")
            doOutput = true
            setChunkedStreamingMode(0)
        }
    }
}
