/*
 * Holds integer identifiers for named attributes as public static fields. Nothing here reads them.
 * Since they are not final, any code can reassign them, and later readers see the changed value.
 */
package unnamed;

public abstract class AttrIds {
   public static int alpha = 2130968632;
   public static int coordinatorLayoutStyle = 2130968949;
   public static int font = 2130969210;
   public static int fontProviderAuthority = 2130969212;
   public static int fontProviderCerts = 2130969213;
   public static int fontProviderFetchStrategy = 2130969214;
   public static int fontProviderFetchTimeout = 2130969215;
   public static int fontProviderPackage = 2130969216;
   public static int fontProviderQuery = 2130969217;
   public static int fontStyle = 2130969219;
   public static int fontVariationSettings = 2130969220;
   public static int fontWeight = 2130969221;
   public static int keylines = 2130969381;
   public static int layout_anchor = 2130969398;
   public static int layout_anchorGravity = 2130969399;
   public static int layout_behavior = 2130969400;
   public static int layout_dodgeInsetEdges = 2130969449;
   public static int layout_insetEdge = 2130969459;
   public static int layout_keyline = 2130969460;
   public static int statusBarBackground = 2130969896;
   public static int ttcIndex = 2130970119;
}
