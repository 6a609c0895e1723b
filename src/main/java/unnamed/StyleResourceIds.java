/*
 * Holds three style ids in public static, non-final, reassignable int fields.
 */
package unnamed;

public abstract class StyleResourceIds {

    public static int DialogWindowTheme = 2132017634;

    public static int FloatingDialogTheme = 2132017684;

    public static int FloatingDialogWindowTheme = 2132017685;
}
