package unnamed;

/**
 * A time signature under the name the bar-layout code uses; the kind-10200 payload is made as a
 * Bar so that it is a TimeSignature as well.
 */
public class Bar extends TimeSignature
{
    public Bar(long tick, long delta, int numerator, int denominator, int meter, int division)
    {
        // Bar adds no state; every field is kept by TimeSignature.
        super(tick, delta, numerator, denominator, meter, division);
    }
}
