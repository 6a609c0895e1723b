package unnamed

/**
  * Horizontal alignment of content.
  *
  * @see [HorizontalAlignment.Companion.Start]
  * @see [HorizontalAlignment.Companion.Center]
  * @see [HorizontalAlignment.Companion.End]
  */
@JvmInline
value class HorizontalAlignment(private val value: Int) {
  /**
   * Equality compares the wrapped Int, so any two instances holding the same number are equal.
   */
  companion object {
    val Start: HorizontalAlignment = HorizontalAlignment(0)
    val Center: HorizontalAlignment = HorizontalAlignment(1)
    val End: HorizontalAlignment = HorizontalAlignment(2)
  }
}
