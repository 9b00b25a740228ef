package app.expr;

import us.evveno.android.lib.ItemDao;

/**
 * Stateless; runs ItemDao.selectSorted on the database object passed to j.
 */
public final class SimpleQuery5 implements z7.l_2
{
    @Override
    public final Object j(Object p1) {
        return ItemDao.selectSorted((a2.b_2) p1);
    }
}
