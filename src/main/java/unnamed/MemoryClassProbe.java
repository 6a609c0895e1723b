/*
 * Looks up libcore.io.Memory once at class initialization and treats it as usable only when it
 * loaded and no Robolectric class is found.
 */
package unnamed;

public abstract class MemoryClassProbe {

    public static final Class MEMORY_CLASS = loadClass("libcore.io.Memory");

    private static final boolean IS_ROBOLECTRIC = loadClass("org.robolectric.Robolectric") != null;

    public static Class loadClass(String str) {
        try {
            return Class.forName(str);
        } catch (Throwable th) {
            return null;
        }
    }

    public static Class getMemoryClass() {
        return MEMORY_CLASS;
    }

    public static boolean isMemoryClassAvailable() {
        return MEMORY_CLASS != null && !IS_ROBOLECTRIC;
    }
}
