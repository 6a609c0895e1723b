/*
 * Three non-final public static int fields, read by name and reassignable by any code.
 */
package unnamed;

public abstract class MarkerResources {
  static public int marker_mini = 2131231348;
  static public int marker_plus = 2131231349;
  static public int marker_wall = 2131231350;
}
