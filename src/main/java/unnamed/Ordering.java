package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention lets the values be read through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Ordering {
    String[] value() default {};

    boolean alphabetic() default false;
}
