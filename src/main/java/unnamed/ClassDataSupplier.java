/*
 * Deferred supplier: invoke hands the held KClassImpl to KClassImpl.Data.d and returns what that
 * call yields.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

public class ClassDataSupplier implements Function0 {
    public final KClassImpl kClassImpl;

    public ClassDataSupplier(KClassImpl kClassImpl) {
        this.kClassImpl = kClassImpl;
    }

    @Override
    public Object invoke() {
        return KClassImpl.Data.d(this.kClassImpl);
    }
}
