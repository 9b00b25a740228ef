/*
 * Keeps one Room database for the application and rebuilds it only when the application context
 * differs. Before building it, the file is opened and closed once through
 * LibraryProvider.DatabaseHelper so the tables exist at VERSION. Main-thread queries are allowed,
 * so the UI calls the DAOs directly.
 */
package us.evveno.android.lib;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.expr.ExpressionDao;

/**
 * The library's Room database over library.db: the constants, functions and expressions tables
 * that LibraryProvider serves too. LibraryProvider.DatabaseHelper creates and upgrades the file;
 * Room opens it at the same version.
 */
public abstract class LibraryDatabase extends RoomDatabase {
    /**
     * LibraryDatabase_Impl opens the file with this same constant.
     */
    static final int VERSION = 9;

    private static LibraryDatabase instance;
    private static Context instanceContext;

    public abstract EntryDao constantDao();

    public abstract FunctionDaoImpl functionDao();

    public abstract ExpressionDao expressionDao();

    public static synchronized LibraryDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instanceContext != app) {
            new LibraryProvider.DatabaseHelper(app).getWritableDatabase().close();
            instance = Room.databaseBuilder(app, LibraryDatabase.class, "library.db")
                    .allowMainThreadQueries().build();
            instanceContext = app;
        }
        return instance;
    }
}
