/*
 * Holds a CIE xyY colour and derives its X and Z tristimulus values, with Y defaulting to 1 in the
 * Number constructor.
 */
package unnamed

class CieXyY(val x: Float, val y: Float, val bigY: Float) {
    constructor(x: Number, y: Number, Y: Number = 1.0) : this(x.toFloat(), y.toFloat(), Y.toFloat());
    /**
     * X = x·Y/y and Z = (1−x−y)·Y/y. For x=0.3127, y=0.329 and Y=1, this gives about 0.9505 and
     * 1.0891. With y=0, Float division yields infinity or NaN instead of throwing.
     */
    public fun tristimulusX(): Float {
        return ((x * bigY) / y);
    };
    public fun tristimulusZ(): Float {
        return ((((1.0f - x) - y) * bigY) / y);
    };
    public override fun equals(other: Any?): Boolean {
        if ((this === other)) {
            return true;
        } else if ((other !is CieXyY)) {
            return false;
        } else if ((x != other.x)) {
            return false;
        } else if ((y != other.y)) {
            return false;
        } else if ((bigY != other.bigY)) {
            return false;
        };
        return true;
    };
    public fun chromaticityZ(): Float {
        return (1.0f - x) - y;
    };
    public override fun hashCode(): Int {
        var result = x.hashCode();
        result = ((31 * result) + y.hashCode());
        result = ((31 * result) + bigY.hashCode());
        return result;
    };
    public override fun toString(): String {
        // For example, this prints xyY(x=0.3127, y=0.329, Y=1.0).
        return (((("xyY(x=${x}, y=${y}, Y=") + bigY) + ')'));
    };
};
