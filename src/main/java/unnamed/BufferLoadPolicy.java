/*
 * Buffering contract consulted around playback. It covers lifecycle callbacks and track selection,
 * whether to keep loading or start playback for a given buffered duration and speed, back-buffer
 * retention, and the allocator that supplies buffer memory.
 */
package unnamed;

public interface BufferLoadPolicy {
    void onStart();

    boolean retainsBackBuffer();

    long getRetainedDurationUs();

    void onStop();

    BufferAllocator getAllocator();

    boolean shouldStartPlayback(androidx.media3.common.t timeline, PeriodId periodId, long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetOffsetUs);

    void onTracksSelected(androidx.media3.common.t timeline, PeriodId periodId, RendererInfo[] renderers, TrackGroups trackGroups, SelectedTrack[] selections);

    void onRelease();

    boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed);
}
