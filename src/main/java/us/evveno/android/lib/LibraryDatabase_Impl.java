/*
 * Supplies Room with the open delegate, the invalidation tracker and the DAOs for LibraryDatabase.
 * Table creation reuses LibraryProvider.DatabaseHelper.SCHEMA one statement at a time. Schema
 * validation always passes, so Room accepts whatever tables the helper created. onOpen starts the
 * invalidation tracker over the three tables, which lets the DAOs' LiveData queries refresh after
 * writes. Each DAO is created on its first request and then reused.
 */
package us.evveno.android.lib;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.RoomOpenDelegateMarker;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.expr.ExpressionDao;

/**
 * The implementation Room.databaseBuilder looks up for LibraryDatabase (what Room's compiler
 * writes): it opens library.db with LibraryProvider.DatabaseHelper's schema and hands out the DAOs.
 */
public final class LibraryDatabase_Impl extends LibraryDatabase {
    private EntryDao constantDao;
    private FunctionDaoImpl functionDao;
    private ExpressionDao expressionDao;

    @Override
    protected RoomOpenDelegateMarker createOpenDelegate() {
        return new RoomOpenDelegate(VERSION, "library.db/9", "library.db/9") {
            @Override
            public void createAllTables(SQLiteConnection connection) {
                for (String sql : LibraryProvider.DatabaseHelper.SCHEMA) {
                    // Each statement runs separately through execute, one prepared statement per
                    // SQL command.
                    execute(connection, sql);
                }
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                execute(connection, "DROP TABLE IF EXISTS constants");
                execute(connection, "DROP TABLE IF EXISTS functions");
                execute(connection, "DROP TABLE IF EXISTS expressions");
            }

            @Override
            public void onCreate(SQLiteConnection connection) {
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                // This sets up the invalidation tracker on the open connection, so changes to the
                // three tables reach the observed queries.
                internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPreMigrate(SQLiteConnection connection) {
            }

            @Override
            public void onPostMigrate(SQLiteConnection connection) {
            }

            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
    }

    private static void execute(SQLiteConnection connection, String sql) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // step() runs the statement; the finally block closes it even when it throws, so a
            // failing statement is not left open.
            statement.step();
        } finally {
            statement.close();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "constants", "functions", "expressions");
    }

    @Override
    public void clearAllTables() {
        // The false tells performClear that no foreign keys need handling while it empties the
        // three tables.
        performClear(false, "constants", "functions", "expressions");
    }

    @Override
    public synchronized EntryDao constantDao() {
        // Synchronized, so two threads asking at once get the same instance.
        if (constantDao == null) constantDao = new EntryDao(this);
        return constantDao;
    }

    @Override
    public synchronized FunctionDaoImpl functionDao() {
        if (functionDao == null) functionDao = new FunctionDaoImpl(this);
        return functionDao;
    }

    @Override
    public synchronized ExpressionDao expressionDao() {
        if (expressionDao == null) expressionDao = new ExpressionDao(this);
        return expressionDao;
    }
}
