/*
 * Passes camera2 CameraCharacteristics to CharacteristicsBase and adds only a private TAG
 * constant.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

public class CharacteristicsWrapper extends CharacteristicsBase {
    private static final String TAG = "CameraCharacteristicsImpl";

    public CharacteristicsWrapper(CameraCharacteristics cameraCharacteristics) {
        super(cameraCharacteristics);
    }
}
