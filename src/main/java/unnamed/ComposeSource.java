/*
 * Supplies a state value and a time in nanoseconds, both read through a Composer.
 */
package unnamed;

import androidx.compose.runtime.Composer;

public interface ComposeSource {
   StateValue createState(boolean enabled, Composer composer, int changed);

   long getTimeNanos(Composer composer, int changed);
}
