package unnamed

import java.nio.file.Path

/**
 * A frame of a path walk: the path, an attached value and the parent frame.
 */
internal class PathWalkFrame(
    val path: Path,
    val value: Any?,
    val parent: PathWalkFrame?
) {
    // Iterator for this frame, assigned after construction.
    var iterator: Iterator<Path>? = null
}
