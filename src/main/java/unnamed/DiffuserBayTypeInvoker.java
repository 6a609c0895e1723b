/*
 * Holds a Diffuser, its DiffuserItemStatus and four callbacks. On invoke it forwards all six,
 * together with the DiffuserBayType argument, to DiffuserListItemCardContent.dispatchBayClick and
 * returns that result.
 */
package unnamed;

import com.daldevio.base.entities.DiffuserBayType;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class DiffuserBayTypeInvoker implements Function1 {
    public final Diffuser owner;
    public final DiffuserItemStatus bayState;
    public final Function1 onSelect;
    public final Function3 onDragStart;
    public final Function3 onDrop;
    public final Function2 onDismiss;
    public DiffuserBayTypeInvoker(Diffuser owner, DiffuserItemStatus bayState, Function1 onSelect, Function3 onDragStart, Function3 onDrop, Function2 onDismiss) {
        this.owner = owner;
        this.bayState = bayState;
        this.onSelect = onSelect;
        this.onDragStart = onDragStart;
        this.onDrop = onDrop;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a DiffuserBayType fails the cast with ClassCastException, while
        // null passes the cast unchanged.
        return DiffuserListItemCardContent.dispatchBayClick(this.owner, this.bayState, this.onSelect, this.onDragStart, this.onDrop, this.onDismiss, (DiffuserBayType) obj);
    }
}
