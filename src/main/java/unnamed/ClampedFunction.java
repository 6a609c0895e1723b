/*
 * Defines a color space whose minValue and maxValue are -2 and 2 for every component index, and
 * clamps inputs into that range before converting: toXy packs clamped r and g into one long, toZ
 * returns clamped z, and xyzaToColor clamps r, g and b before passing them to ag2.a.
 */
package unnamed;

/**
 * Color space whose components are clamped to the range -2..2.
 */
public final class ClampedFunction extends ColorSpace2 {

    public ClampedFunction(String name, int id) {
        super(name, ColorModelType.companion.xyz(), id, null);
    }

    @Override
    public float maxValue(int componentIndex) { return 2.0f; }
    @Override
    public float minValue(int componentIndex) {
        return -2.0f;
    }
    @Override
    public long toXy(float r, float g, float b) {
        float r2 = r < -2.0f ? -2.0f : r > 2.0f ? 2.0f : r;
        float g2 = g < -2.0f ? -2.0f : g > 2.0f ? 2.0f : g;
        // The raw bits of r2 fill the high 32 bits and g2 the low 32; the mask stops a negative g2
        // from sign-extending over r2's half. b is never read.
        return (long) Float.floatToRawIntBits(r2) << 32 | Float.floatToRawIntBits(g2) & 0xffffffffL;
    }
    @Override
    public float toZ(float x, float y, float z) {
        // Only z is clamped and returned; x and y are ignored.
        float r = z < -2.0f ? -2.0f : z > 2.0f ? 2.0f : z;
        return r;
    }

    @Override
    public long xyzaToColor(float r, float g, float b, float alpha, ColorSpace2 colorSpace) {
        float r2 = r < -2.0f ? -2.0f : r > 2.0f ? 2.0f : r;
        float g2 = g < -2.0f ? -2.0f : g > 2.0f ? 2.0f : g;
        float b2 = b < -2.0f ? -2.0f : b > 2.0f ? 2.0f : b;
        return ag2.a(r2, g2, b2, alpha, colorSpace);
    }
}
