/*
 * Adapts a Kotlin Function1 to java.util.function.Consumer. accept hands the stored callback and
 * the value to SegmentAnalyticsRepository.invokeCallback. andThen chains a second consumer through
 * the default supplied by the j$ Consumer$_CC helper.
 */
package unnamed;

import com.daldevio.base.analytics.SegmentAnalyticsRepository;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;

public final class Function1Consumer implements Consumer {
    public final Function1 callback;

    public Function1Consumer(Function1 callback) {
        this.callback = callback;
    }

    @Override  // java.util.function.Consumer
    public final void accept(Object value) {
        SegmentAnalyticsRepository.invokeCallback(this.callback, value);
    }

    @Override  // java.util.function.Consumer
    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
