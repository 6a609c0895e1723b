/*
 * Recursive string-keyed tree of values that renders itself as indented text.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ValueTree<T> {
    public T value;
    public Map<String, ValueTree<T>> children = new HashMap<>();

    /**
     * Each level adds one tab; a node without children prints <empty>, and sibling order follows
     * HashMap iteration.
     */
    public String dump(String indent) {
        String out = indent + "<value>: " + value + "\n";
        if (children.isEmpty()) {
            out += indent + "<empty>";
        } else {
            for (Map.Entry<String, ValueTree<T>> entry : children.entrySet()) {
                out += indent + entry.getKey() + ":\n";
                out += entry.getValue().dump(indent + "\t") + "\n";
            }
        }

        return out;
    }
}
