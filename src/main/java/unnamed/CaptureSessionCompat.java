/*
 * Static helper that forwards a surface-prepared notification for a camera capture session
 * straight to the given state callback.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

public abstract class CaptureSessionCompat {
    public static void notifySurfacePrepared(CameraCaptureSession.StateCallback stateCallback, CameraCaptureSession cameraCaptureSession, Surface surface) {
        stateCallback.onSurfacePrepared(cameraCaptureSession, surface);
    }
}
