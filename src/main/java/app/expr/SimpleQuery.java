package app.expr;

import us.evveno.android.lib.EntryDao;

/**
 * Stateless; runs EntryDao.selectAll against whatever database object it is given.
 */
public final class SimpleQuery implements z7.l_2
{
    @Override
    public final Object j(Object db) {
        return EntryDao.selectAll((a2.b_2) db);
    }
}
