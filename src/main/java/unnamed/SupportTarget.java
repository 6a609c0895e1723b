/*
 * Interface that adds no members of its own to TargetBase.
 */
package unnamed;

public interface SupportTarget extends TargetBase {

}
