/*
 * Six autofocus states; ordinal() follows this declaration order.
 */
package unnamed;

/**
 * Autofocus states.
 */
public enum AutoFocusState {
  UNKNOWN,
  INACTIVE,
  SEARCHING,
  FLASH_REQUIRED,
  CONVERGED,
  LOCKED,
}
