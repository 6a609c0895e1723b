/*
 * Immutable selection whose equality and hash depend only on source, name and mode, so two
 * separately built selections with equal fields compare equal.
 */
package unnamed

class DeviceSelection(
    val source: ImageSource,
    val name: String?,
    val mode: DeviceMode,
) : SelectionBase() {
    override fun equals(other: Any?): Boolean =
        this === other ||
            (
                other is DeviceSelection &&
                    this.source == other.source &&
                    this.name == other.name &&
                    this.mode == other.mode
            )

    /**
     * Combines the same three fields as equals with the usual 31 multiplier. A null name
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result  = source.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + mode.hashCode()
        return result
    }
}
