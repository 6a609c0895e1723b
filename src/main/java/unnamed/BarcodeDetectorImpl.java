/*
 * Subclass of the bundled ML Kit barcode base class; its constructor always passes a default
 * request-info instance to the superclass.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeb;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class BarcodeDetectorImpl extends zzeb implements zzfn {
    public BarcodeDetectorImpl(ApiRequest request) {
        super(ApiRequestInfo.defaultInstance());
    }
}
