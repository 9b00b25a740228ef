package app.expr;

import us.evveno.android.lib.EntryDao;

/**
 * Stateless; runs EntryDao.selectEntries on the database object passed to j.
 */
public final class SimpleQuery3 implements z7.l_2
{
    @Override
    public final Object j(Object db) {
        return EntryDao.selectEntries((a2.b_2) db);
    }
}
