package app.gradient;

/**
 * The colour stops of a gradient: delegate holds the colours and target the offsets (0 to 1), one
 * offset per colour, in the order the shader takes them.
 */
public final class GradientColorStops {
    public int[] delegate;
    public float[] target;
}
