/*
 * Feature check whose static isSupported always returns true.
 */
package unnamed;

public class SupportedFeatureChecker implements FeatureCheck {
    public static boolean isSupported() {
        return true;
    }
}
