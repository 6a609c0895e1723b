/*
 * Runtime-retained annotation carrying an array of classes, empty by default.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedTypes {
    Class[] value() default {};
}
