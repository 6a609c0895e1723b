/*
 * Holds two ThreadLocalSlot fields and factories for derived state. getSnapshotPool stores an
 * empty ObjectVector of StateObserver in secondaryStore the first time the slot returns null, and
 * returns the stored one afterwards. createState and createDetachedState wrap a calculation in a
 * DerivedValueState, with the given equality policy or with none.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public abstract class ReactiveStore {

    public static final ThreadLocalSlot primaryStore = new ThreadLocalSlot();
    public static final ThreadLocalSlot secondaryStore = new ThreadLocalSlot();

    public static final ThreadLocalSlot getPrimaryStore() {
        return ReactiveStore.primaryStore;
    }

    public static final ObjectVector getSnapshotPool() {
        ThreadLocalSlot store = ReactiveStore.secondaryStore;
        ObjectVector pool = (ObjectVector)store.get();
        if(pool == null) {
            // The vector starts with a zero-length backing array and a size of 0.
            pool = new ObjectVector(new StateObserver[0], 0);
            store.set(pool);
        }
        return pool;
    }

    public static final StateValue createState(EqualityPolicy policy, Function0 calculation) {
        return new DerivedValueState(calculation, policy);
    }

    public static final StateValue createDetachedState(Function0 calculation) {
        return new DerivedValueState(calculation, null);
    }
}
