package unnamed

/**
 * Returns the value for the given [key], with null as the default.
 */
operator fun <T : Any> obf.get(key: AccessibilityKey<T>): T? =
    this.s(key, { null })
