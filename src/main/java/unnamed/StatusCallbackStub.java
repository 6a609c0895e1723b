/*
 * Abstract callback base whose four status overrides all throw UnsupportedOperationException. A
 * subclass must override each callback it expects to receive, or that call fails when it arrives.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class StatusCallbackStub extends StatusCallbackBase {
    @Override
    public void onStatus(Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStatusResponse(Status status, StatusResponse response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStatusResult(Status status, StatusResult result) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStatusPayload(Status status, StatusPayload payload) {
        throw new UnsupportedOperationException();
    }
}
