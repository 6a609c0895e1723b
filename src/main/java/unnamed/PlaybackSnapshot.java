/*
 * Immutable record of one track selection: track and group index, format, selection reason and
 * data, and start and end times.
 */
package unnamed;

/** Playback snapshot. */
public final class PlaybackSnapshot {
  /**
   * Sets groupIndex to -1, format and data to null, reason to 0, and both times to the same large
   * negative constant.
   */
  public PlaybackSnapshot(int trackIndex) {
    this(trackIndex, -1, null, 0, null,
        -9223372036854775807L, -9223372036854775807L);
  }

  public PlaybackSnapshot(
      int trackIndex,
      int groupIndex,
      androidx.media3.common.i format,
      int trackSelectionReason,
      Object trackSelectionData,
      long startTimeMs,
      long endTimeMs) {
    this.trackIndex = trackIndex;
    this.groupIndex = groupIndex;
    this.format = format;
    this.reason = trackSelectionReason;
    this.data = trackSelectionData;
    this.startTimeMs = startTimeMs;
    this.endTimeMs = endTimeMs;
  }

  public final int trackIndex;
  public final int groupIndex;
  public final androidx.media3.common.i format;
  public final int reason;
  public final Object data;
  public final long startTimeMs;
  public final long endTimeMs;
}
