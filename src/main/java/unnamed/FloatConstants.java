/*
 * Shared boxed Float values for NaN, both infinities, the largest float and the smallest normal
 * float (2^-126), each created once and reused.
 */
package unnamed;

public final class FloatConstants
{
    public static final Float notANumber = new Float(Float.NaN);
    public static final Float positiveInfinity = new Float(Float.POSITIVE_INFINITY);
    public static final Float negativeInfinity = new Float(Float.NEGATIVE_INFINITY);
    public static final Float maxValue = new Float(Float.MAX_VALUE);
    public static final Float minNormal = new Float(1.17549435E-38F);
}
