/*
 * Two parallel public arrays with no checks; callers must keep their lengths equal.
 */
package app.gradient;

/**
 * The colour stops of a gradient: the colours and their offsets (0 to 1), one
 * offset per colour, in the order the shader takes them.
 */
public final class GradientColorStops {
    public int[] colors;
    public float[] offsets;
}
