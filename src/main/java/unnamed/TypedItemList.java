/*
 * Holds a copied list of Feature2 items and looks them up by class.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TypedItemList {
    public final List<Feature2> items;

    public TypedItemList(List<Feature2> items) {
        // Copying means later changes to the caller's list do not show here.
        this.items = new ArrayList<>(items);
    }

    public boolean containsInstanceOf(Class<?> clazz) {
        for (Feature2 item : items) {
            // Subclasses match too, so asking for a supertype returns true.
            if (clazz.isAssignableFrom(item.getClass())) {
                return true;
            }
        }
        return false;
    }
    public Feature2 findByClass(Class<?> clazz) {
        for (Feature2 item : items) {
            // Exact class only, unlike containsInstanceOf; first match or null.
            if (item.getClass() == clazz) {
                return item;
            }
        }
        return null;
    }
}
