package app.expr;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class CountFunction implements Function1 {
    public final FunctionEntry function;
    public final FunctionDaoImpl library;

    public CountFunction(FunctionDaoImpl library, FunctionEntry function) {
        this.library = library;
        this.function = function;
    }

    /**
     * Same shape as QueryFunction but routes to runCount; the argument must be a
     * SQLiteConnection.
     */
    @Override
    public final Object invoke(final Object thread) {
        return FunctionDaoImpl.runCount(this.library, this.function, (SQLiteConnection) thread);
    }
}
