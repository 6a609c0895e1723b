/*
 * Reuses a holder's Path or makes a new one, and stores reset paths.
 */
package unnamed

internal fun PathHolder.getOrCreatePath(): Path = this.path ?: PathFactory.create()
internal fun PathHolder.resetAndStore(path: Path) {
  path.reset()
  this.path = path
}
