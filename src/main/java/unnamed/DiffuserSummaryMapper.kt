/*
 * Converts a WorkSpec into a WorkId that carries its id and state.
 */
package unnamed

fun WorkSpec.toDiffuserSummary() = WorkId(
    workId = id,
    workState = state,
)

private const val NOT_ENQUEUED = -1L
