package unnamed

object FloatListeners {
    /** Shared no-op float callback. */
    val noOpFloatListener: (Float) -> Unit = NoOpFloatListener
}
