/*
 * Declares an empty sealed root type; its direct subclasses must be in this module and package.
 */
package unnamed

sealed class AnimationBase {
}
