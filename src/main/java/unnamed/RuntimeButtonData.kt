package unnamed

/** State of the control screen's fragrance runtime button: runtime so far, vial level lines and the remaining percentage. */
data class RuntimeButtonData(
    val runtimeSeconds: Long,
    val isVialMissing: Boolean,
    val percentageRemaining: Float?,
    val levelCount: Int,
    val isEnabled: Boolean,
    val onClick: () -> Unit
) {
    companion object {
        val preview = RuntimeButtonData(5 * 3600L, false, null, 8, true) {}
    }
}
