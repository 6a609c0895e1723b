package unnamed

// Merging keeps the first value and ignores the second.
internal object SelectFirstLambda : (Boolean?, Boolean) -> Boolean? {
    /**
     * A null first value stays null; the second is never used as a fallback.
     */
    override fun invoke(first: Boolean?, second: Boolean): Boolean? = first
}
