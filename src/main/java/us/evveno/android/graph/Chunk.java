/*
 * Holds one page's segments in a public array, null until assigned.
 */
package us.evveno.android.graph;

/**
 * The values of one loaded page of a Row.
 */
public class Chunk {
    public Segment[] segments;
}
