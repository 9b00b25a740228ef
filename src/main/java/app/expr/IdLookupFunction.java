package app.expr;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class IdLookupFunction implements Function1 {
    public final long id;

    public IdLookupFunction(long id) {
        this.id = id;
    }

    /**
     * Uses findById, as LongLookupFunction does; the argument must be a
     * SQLiteConnection.
     */
    @Override
    public final Object invoke(Object obj) {
        return FunctionDaoImpl.findById(this.id, (SQLiteConnection) obj);
    }
}
