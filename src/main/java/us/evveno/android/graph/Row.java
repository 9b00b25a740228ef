/*
 * Turns the pages a loader returns into chunks, one per page in iteration order, each holding one
 * segment per Limit in that page.
 */
package us.evveno.android.graph;

import java.util.ArrayList;
import java.util.List;

import paging.Limit;
import paging.Page2D;
import paging.PointValue;

/**
 * The values of one expression over the pages asked for; pages not loaded yet hold no segment.
 */
public class Row {
    public int index;
    public List<Chunk> chunks = new ArrayList<>();
    public String name;

    Row(int index, String name, Iterable<Page2D> pages) {
        this.index = index;
        this.name = name;
        for (Page2D page : pages) {
            List<Segment> segments = new ArrayList<>();
            // Each element of a page is cast to Limit, so a page holding anything else throws
            // ClassCastException.
            for (Object o : page) {
                List<PointValue> samples = ((Limit) o).samples;
                Segment s = new Segment();
                // Samples are flattened into x, y pairs: three samples give the six-element array
                // {x0, y0, x1, y1, x2, y2}.
                s.points = new double[samples.size() * 2];
                for (int i = 0; i < samples.size(); i++) {
                    s.points[2 * i] = samples.get(i).x;
                    s.points[2 * i + 1] = samples.get(i).y;
                }
                s.start = page.getStart();
                s.end = page.getEnd();
                segments.add(s);
            }
            Chunk chunk = new Chunk();
            chunk.segments = segments.toArray(new Segment[0]);
            chunks.add(chunk);
        }
    }
}
