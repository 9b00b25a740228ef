/*
 * Plain holder of a column's bounds, renderer and item range; itemCount items start at startIndex.
 */
package us.evveno.android.graph;

import android.graphics.RectF;

import us.evveno.android.math.Renderer;

/**
 * A header column of TableView: its formula, bounds and the items it holds from startIndex.
 */
public class Column {
    public RectF bounds;
    public Renderer renderer;
    public int itemCount, startIndex;
}
