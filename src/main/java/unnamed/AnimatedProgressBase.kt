/*
 * Abstract base that keeps a progress value, a duration and a state holder.
 */
package unnamed

public abstract class AnimatedProgressBase internal constructor() {
  public var progress: Int = 0

  public var durationMs: Int = 300

  public val stateHolder: MutableListener<Int> = toProgressState()

  /**
   * Changes the given entry in place and returns that same instance.
   */
  public fun attachTo(entry: ProgressEntry, curve: ProgressCurve): ProgressEntry {
    entry.applyCurve(curve)
    return entry
  }
}
