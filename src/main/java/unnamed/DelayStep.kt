/*
 * An Action that suspends for the duration, in milliseconds, given in its argument map.
 */
package unnamed

internal class DelayStep(
    val args: Map<String, Any?>
) : Action {

    companion object {
        const val TYPE: String = "@seldevel/delay"
    }

    val params: Map<String, Any?> get() = args

    /**
     * A null result from parseInteger falls back to zero.
     */
    val durationMs: Int = params.parseInteger("duration") ?: 0

    override suspend fun execute() {
        DelayHelper.delay(durationMs)
    }

}
