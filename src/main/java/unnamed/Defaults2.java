/*
 * Feature checks that report false for any context, including null.
 */
package unnamed;

public abstract class Defaults2{
   
    public static boolean isAvailable(FeatureContext context) {
        return false;
    }

    public static boolean isSupported(FeatureContext context) {
        return false;
    }
}
