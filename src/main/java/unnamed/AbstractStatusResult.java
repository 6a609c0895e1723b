/*
 * Abstract subtype of StatusResultBase that adds no members of its own.
 */
package unnamed;

public abstract class AbstractStatusResult extends StatusResultBase {
}
