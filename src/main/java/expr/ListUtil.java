/*
 * Compares two lists of expressions position by position: false on differing sizes or at the first
 * pair whose matchesStrict fails, and true for two empty lists.
 */
package expr;

import java.util.List;

import core.Expression;

/** Helpers for argument and item lists. */
public final class ListUtil {
    private ListUtil() {
    }

    /** Same size and each pair of expressions matches strictly. */
    public static boolean sameElements(List a, List b) {
        if (a.size() != b.size())
            return false;
        for (int i = 0; i < a.size(); i++)
            if (!((Expression) a.get(i)).matchesStrict((Expression) b.get(i)))
                return false;
        return true;
    }
}
