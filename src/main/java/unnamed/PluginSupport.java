package unnamed;

public abstract class PluginSupport {
   
    /** Returns the shared sentinel object. */
    public static final Object getSentinel() {
        return SENTINEL;
    }
    private static final String deprecationMessage = "This class is used only by the plugin in generated code and should not be used directly. Use corresponding factory functions instead";

    /**
     * Compared only by identity; Object.equals makes it equal to no other value.
     */
    public static final Object SENTINEL = new Object();
}
