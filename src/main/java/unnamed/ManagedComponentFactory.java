/*
 * Builds a ManagedComponent from three providers. Each get fetches a source, settings and store
 * from them and passes all three to the constructor in that order. create and newInstance are
 * static shortcuts: one builds the factory, the other builds a component from instances already at
 * hand.
 */
package unnamed;

public final class ManagedComponentFactory implements InstanceFactory
{
    public final InstanceProvider sourceProvider;
    public final InstanceProvider settingsProvider;
    public final InstanceProvider storeProvider;
    
    public ManagedComponentFactory(final InstanceProvider sourceProvider, final InstanceProvider settingsProvider, final InstanceProvider storeProvider) {
        this.sourceProvider = sourceProvider;
        this.settingsProvider = settingsProvider;
        this.storeProvider = storeProvider;
    }
    
    public static ManagedComponentFactory create(final InstanceProvider provider, final InstanceProvider provider2, final InstanceProvider provider3) {
        return new ManagedComponentFactory(provider, provider2, provider3);
    }
    
    public static ManagedComponent newInstance(final ComponentSource source, final ComponentSettings settings, final ComponentStore store) {
        return new ManagedComponent(source, settings, store);
    }
    
    @Override
    public ManagedComponent get() {
        // Every call asks each provider again, so whether instances are shared between components
        // depends on the providers.
        return newInstance((ComponentSource)this.sourceProvider.get(), (ComponentSettings)this.settingsProvider.get(), (ComponentStore)this.storeProvider.get());
    }
}
