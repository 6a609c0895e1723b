/*
 * Immutable holder of three functions for an IntervalContent entry: key and content-type functions
 * returned through the ContentFactory getters, and a four-argument item-content function.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class KeyedItemContent implements IntervalContent.ContentFactory {
    public static final int $stable = 0;
    public final Function1 keyFunction;
    public final Function1 contentType;
    public final Function4 itemContent;

    /**
     * References are stored as given, with no null checks.
     */
    public KeyedItemContent(Function1 keyFunction, Function1 contentType, Function4 itemContent) {
        this.keyFunction = keyFunction;
        this.contentType = contentType;
        this.itemContent = itemContent;
    }

    @Override
    public Function1 getKey() {
        return this.keyFunction;
    }

    @Override
    public Function1 getContentType() {
        return this.contentType;
    }

    /**
     * Not part of ContentFactory, so callers need the concrete type to reach it.
     */
    public final Function4 getItemContent() {
        return this.itemContent;
    }
}
