/*
 * Holds one mutable static int identifier under the name haze_noise.
 */
package unnamed;

public abstract class DrawableIds3 {
    public static int haze_noise = 2131231018;
}
