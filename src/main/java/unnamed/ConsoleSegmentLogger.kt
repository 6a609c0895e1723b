/*
 * Prints each message's kind and text to standard output.
 */
package unnamed

internal class ConsoleSegmentLogger : SegmentLogger {
    override fun log(log: LogMessage) {
        println("[Segment ${log.kind} ${log.message}")
    }
}
