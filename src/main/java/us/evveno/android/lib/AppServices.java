package us.evveno.android.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.expr.ItemListObserver;
import app.expr.ListObserver;

/**
 * App-wide holder of the user's library for the engine: it follows the constants and functions
 * of the library database and hands every new list on.
 */
public class AppServices {
    private static AppServices instance;

    /** The library's constants (ConstantEntry) and functions (FunctionEntry) as last seen. */
    List constants = new ArrayList();
    List functions = new ArrayList();

    private LibraryDatabase db;

    /** Starts following the library database once. */
    public static synchronized void init(Activity activity) {
        LibraryDatabase db = LibraryDatabase.getInstance(activity);
        if (instance == null || instance.db != db) {
            instance = new AppServices();
            instance.db = db;
            db.constantDao().observeConstants().observeForever(new ItemListObserver(instance));
            db.functionDao().observeFunctions().observeForever(new ListObserver(instance));
        }
    }

    public static void onItemsChanged(AppServices services, List constants) {
        services.constants = constants;
    }

    public static void onListChanged(AppServices services, List functions) {
        services.functions = functions;
    }
}
