/*
 * Declares two accessors: the expressions as an untyped Collection, and their count.
 */
package us.evveno.android.graph;

import java.util.Collection;

/**
 * The expressions a TableView shows, one column each.
 */
public interface ExpressionList {
    Collection getExpressions();

    int getCount();
}
