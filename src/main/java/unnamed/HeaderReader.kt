package unnamed

/** Reads a sequence of header lines. */
internal class HeaderReader(
  private val source: MimeType
) {
  /** Total number of bytes of header data allowed. */
  private var headerLimit = HEADER_LIMIT.toLong()

  /** Reads header lines until a blank one. */
  fun readHeaders(): Headers {
    // Header lines are added in arrival order, and a malformed line is handed to addLenient rather
    // than rejected here.
    val result = Headers.BuilderWithNames()
    while (true) {
      val line = readLine()
      if (line.isEmpty()) break // A blank line ends the headers
      result.addLenient(line)
    }
    return result.build()
  }

  private fun readLine(): String {
    // Each line's length is taken off headerLimit, so later lines get a smaller read limit. The
    // 256 * 1024 start is 262,144.
    val line = source.readUtf8LineStrict(headerLimit)
    headerLimit -= line.length.toLong()
    return line
  }

  companion object {
    private const val HEADER_LIMIT = 256 * 1024
  }
}
