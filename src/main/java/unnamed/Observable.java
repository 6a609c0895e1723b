/*
 * Observer contract: observables register and unregister callbacks, which receive the source and
 * an int property ID.
 */
package unnamed;

public interface Observable {

    void addOnPropertyChangedCallback(OnPropertyChangedCallback onPropertyChangedCallback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback onPropertyChangedCallback);

    public abstract class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(Observable observable, int propertyId);
    }
}
