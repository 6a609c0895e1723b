/*
 * Holds a 2D point plus a weight and the number of samples averaged into it. add returns a new
 * point whose position and weight are the running mean with one more sample folded in. isWithin
 * tests whether a position and tolerance fall near this point. Both add and isWithin take y before
 * x, while the constructors take x before y.
 */
package unnamed;

public final class AveragedPoint extends PlanePoint {
    public final int count;
    public final float weight;

    public AveragedPoint(float x, float y, float weight) {
        // A freshly created point counts as a single sample.
        this(x, y, weight, 1);
    }

    /**
     * Both coordinates must lie within tolerance. The second test compares tolerance itself, not a
     * sample weight, against this weight: it passes when the gap is at most 1 or at most the
     * weight. Example: tolerance 3 and weight 1.5 give a gap of 1.5, which fails the first test
     * but passes the second.
     */
    public final boolean isWithin(float tolerance, float y, float x) {
        boolean within = false;
        if (Math.abs(y - this.getY()) <= tolerance && Math.abs(x - this.getX()) <= tolerance) {
            float difference = Math.abs(tolerance - this.weight);
            boolean closeEnough = difference <= 1.0f;
            if (closeEnough || difference <= this.weight) {
                within = true;
            }
        }
        return within;
    }

    // Running average of position and weight over all merged samples
    public final AveragedPoint add(float y, float x, float newWeight) {
        // Each old value is scaled by the old count before the new sample is added and the sum is
        // divided by count+1. Example: count 2, x 4, new x 10 gives (10 + 8) / 3 = 6.
        int previous = this.count;
        int combined = previous + 1;
        return new AveragedPoint((x + (this.getX() * ((float) previous))) / ((float) combined), (y + (this.getY() * ((float) previous))) / ((float) combined), (newWeight + (this.weight * ((float) previous))) / ((float) combined), combined);
    }

    public final int getCount() {
        return this.count;
    }

    public final float getWeight() {
        return this.weight;
    }

    public AveragedPoint(float x, float y, float weight, int count) {
        super(x, y);
        this.weight = weight;
        this.count = count;
    }
}
