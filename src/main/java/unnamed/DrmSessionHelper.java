package unnamed;

/** Static helper for DRM sessions; the hook below does nothing. */
public abstract class DrmSessionHelper {
  /**
   * Callers may pass any values; none are read or stored.
   */
  public static void onKeysLoaded(androidx.media3.exoplayer.drm.g session, byte[] keyData, PlayerToken playerId) {
  }
}
