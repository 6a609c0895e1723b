/*
 * Formats thread diagnostics as text: state names in lowercase, and stack frames one "at" line
 * each.
 */
package unnamed

fun Thread.State.toLowerName() : String {
    return when (this) {
        Thread.State.NEW -> "new"
        Thread.State.BLOCKED -> "blocked"
        Thread.State.RUNNABLE -> "runnable"
        Thread.State.TERMINATED -> "terminated"
        Thread.State.TIMED_WAITING -> "timed_waiting"
        Thread.State.WAITING -> "waiting"
    }
}


/**
 * An empty array yields an empty string.
 */
fun Array<StackTraceElement>.formatStackTrace() : String = joinToString("\n") { "at $it" }
