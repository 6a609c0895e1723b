/*
 * Wraps a KClassImpl as a Function0 whose invoke() returns KClassImpl.Data.f applied to it.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

public class KClassDataInvoker implements Function0 {
    public final KClassImpl kClass;

    public KClassDataInvoker(KClassImpl kClass) {
        this.kClass = kClass;
    }

    @Override
    public Object invoke() {
        return KClassImpl.Data.f(kClass);
    }
}
