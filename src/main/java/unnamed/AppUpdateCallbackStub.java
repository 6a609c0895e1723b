/*
 * Dispatches incoming binder transactions by code: code 2 reads one Bundle and calls
 * onRequestInfo, code 3 reads one Bundle and calls onCompleteUpdate. The class is abstract and
 * leaves both callback methods to the AppUpdateServiceCallback implementation.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Base stub implementation for the "IAppUpdateServiceCallback" interface to be run on the
 * application side of the AppUpdateService RPCs.
 */
public abstract class AppUpdateCallbackStub extends BinderStub implements AppUpdateServiceCallback {

    public AppUpdateCallbackStub() {
        super("com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }

    /**
     * Returns false for any code other than 2 or 3, so the transaction is reported as unhandled.
     * Both handled codes return true after dispatch. The reply parcel and the flags are never
     * read.
     */
    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
        Bundle bundle;
        if (i != 2) {
            if (i != 3) {
                return false;
            }
            bundle = (Bundle) ParcelCodec.readTyped(parcel, Bundle.CREATOR);
            // The check runs before the callback, so a failure here happens before
            // onCompleteUpdate is called.
            ParcelCodec.enforceNoDataAvail(parcel);
            onCompleteUpdate(bundle);
        } else {
            bundle = (Bundle) ParcelCodec.readTyped(parcel, Bundle.CREATOR);
            ParcelCodec.enforceNoDataAvail(parcel);
            onRequestInfo(bundle);
        }
        return true;
    }
}
