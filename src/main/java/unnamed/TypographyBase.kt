/*
 * Declares an empty sealed base that only same-package, same-module classes can extend.
 */
package unnamed

sealed class TypographyBase
