/*
 * Subtype of Listener that declares no members of its own.
 */
package unnamed;

public interface StatefulListener extends Listener {

}
