/*
 * Injection factory that builds a BluetoothGatt on each get() call. It fetches a GattComponent
 * from the wrapped provider, passes it to GattModule.gatt, and runs the result through
 * ProvisionChecks.checkNotNull before returning it.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

public final class GattProviderFactory implements BindingFactory {
    public final ValueProvider delegate;

    @Override
    public BluetoothGatt get() {
        return provideGatt((GattComponent) delegate.get());
    }

    public GattProviderFactory(ValueProvider provider) {
        this.delegate = provider;
    }

    public static BluetoothGatt provideGatt(GattComponent gattComponent) {
        return (BluetoothGatt) ProvisionChecks.checkNotNull(GattModule.gatt(gattComponent));
    }

    public static GattProviderFactory create(ValueProvider provider) {
        return new GattProviderFactory(provider);
    }
}
