/*
 * Binder interface of ten boolean setters, each taking one enabled flag and declaring
 * RemoteException because calls can cross a process boundary. No getters are declared, so callers
 * cannot read the current values back through this interface.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface FeatureToggles extends IInterface
{
    void setAnalyticsEnabled(final boolean p0) throws RemoteException;
    
    void setCrashReportingEnabled(final boolean p0) throws RemoteException;
    
    void setDebugEnabled(final boolean p0) throws RemoteException;
    
    void setLocationEnabled(final boolean p0) throws RemoteException;
    
    void setLoggingEnabled(final boolean p0) throws RemoteException;
    
    void setNotificationsEnabled(final boolean p0) throws RemoteException;
    
    void setPerformanceEnabled(final boolean p0) throws RemoteException;
    
    void setSoundEnabled(final boolean p0) throws RemoteException;
    
    void setTrackingEnabled(final boolean p0) throws RemoteException;
    
    void setVibrationEnabled(final boolean p0) throws RemoteException;
}
