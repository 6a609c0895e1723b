/*
 * Binder interface declaring deactivate and callback registration, neither declaring
 * RemoteException.
 */
package unnamed;

import android.os.IInterface;

public interface DeactivatableService extends IInterface
{
    void deactivate();
    
    void registerCallback(final ServiceCallback p0);
}
