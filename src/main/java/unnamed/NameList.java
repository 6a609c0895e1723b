/*
 * Runtime retention keeps the names list readable by reflection at run time.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NameList {
    String[] names();
}
