/*
 * Segments built from one page all carry that page's start and end.
 */
package us.evveno.android.graph;

/**
 * Value pairs (x0, y0, x1, y1, …) of the rows start to end of a page.
 */
public class Segment {
    public double[] points;
    public long start, end;
}
