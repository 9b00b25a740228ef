package app.expr;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class LongLookupFunction implements Function1 {
    public final long id;

    public LongLookupFunction(long id) {
        this.id = id;
    }

    /**
     * The argument must be a SQLiteConnection or the cast throws.
     */
    @Override
    public final Object invoke(Object obj) {
        return FunctionDaoImpl.findById(this.id, (SQLiteConnection) obj);
    }
}
