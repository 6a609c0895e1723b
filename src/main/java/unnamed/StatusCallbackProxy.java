/*
 * Play services binder proxy for the status callback, named to its base class by the interface
 * descriptor string.
 */
package unnamed;

import android.os.IBinder;

public final class StatusCallbackProxy extends com.google.android.gms.internal.base.zaa implements StatusCallback {
    public StatusCallbackProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.common.api.internal.IStatusCallback");
    }
}
