/*
 * Sends one app launch event to the bound measurement service. With no service, the event is
 * dropped and an error is logged. Otherwise the event is sent, the launch tracker is reset, the
 * client's handleService gets the service and event, and finishLaunch closes out the launch. A
 * RemoteException logs an error and skips any steps not yet run.
 */
package unnamed;

import android.os.RemoteException;

public final class AppLaunchRunnable implements Runnable {
    public final AppLaunchEvent launchEvent;
    public final MeasurementService client;

    public AppLaunchRunnable(final MeasurementService client, final AppLaunchEvent launchEvent) {
        this.launchEvent = launchEvent;
        this.client = client;
    }

    @Override
    public final void run() {
        final IMeasurementService service = MeasurementService.getService(this.client);
        if (service == null) {
            this.client.getLogger().error().log("Discarding data. Failed to send app launch");
            return;
        }
        try {
            Checks.checkNotNull(this.launchEvent);
            service.logAppLaunch(this.launchEvent);
            this.client.getAppLaunchTracker().reset();
            this.client.handleService(service, null, this.launchEvent);
            MeasurementService.finishLaunch(this.client);
        } catch (final RemoteException ex) {
            this.client.getLogger().error().log("Failed to send app launch to the service", ex);
        }
    }
}
