package app.expr;

import us.evveno.android.lib.EntryDao;

/**
 * Stateless; runs EntryDao.selectSorted against the database object passed to j.
 */
public final class SimpleQuery2 implements z7.l_2
{
    @Override
    public final Object j(Object db) {
        return EntryDao.selectSorted((a2.b_2) db);
    }
}
