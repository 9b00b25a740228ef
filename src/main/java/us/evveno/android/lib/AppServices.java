/*
 * Keeps one app-wide evaluation context in step with the library database. init registers
 * observers on the constants and functions lists. Each change stores the new list, and define
 * rebuilds the shared context's definitions from both lists under that context's lock. Contexts
 * from createEvalContext are made over the shared one, while getEvalContext hands out the shared
 * one itself.
 */
package us.evveno.android.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.expr.ConstantEntry;
import app.expr.FunctionEntry;
import app.expr.ConstantListObserver;
import app.expr.ListObserver;
import core.EvalContext;

/**
 * App-wide holder of the engine's shared context: it follows the constants and functions of the
 * library database and defines them there, so every context made here sees them.
 */
public class AppServices {
    /**
     * Never replaced, so every caller of getEvalContext gets the same object.
     */
    private static final EvalContext shared = new EvalContext();
    private static AppServices instance;

    private LibraryDatabase db;
    /**
     * These start empty, so a change to one list that arrives before the other defines only that
     * list's entries.
     */
    private List constants = new ArrayList();
    private List functions = new ArrayList();

    /** Starts following the library database once. */
    public static synchronized void init(Activity activity) {
        LibraryDatabase db = LibraryDatabase.getInstance(activity);
        // Observers are registered again only when the database instance has changed; a repeat
        // call with the same database does nothing.
        if (instance == null || instance.db != db) {
            instance = new AppServices();
            instance.db = db;
            db.constantDao().observeConstants().observeForever(new ConstantListObserver(instance));
            db.functionDao().observeFunctions().observeForever(new ListObserver(instance));
        }
    }

    /** The shared context with the library's definitions. */
    public static EvalContext getEvalContext() {
        return shared;
    }

    public static EvalContext getDefaults() {
        return shared;
    }

    /** A new context of its own variables over the shared one. */
    public static EvalContext createEvalContext() {
        return new EvalContext(shared);
    }

    public static EvalContext newEvalContext() {
        return createEvalContext();
    }

    /**
     * Called by the observers; the new list replaces the previous one whole.
     */
    public static void onConstantsChanged(AppServices services, List constants) {
        services.constants = constants;
        services.define();
    }

    public static void onFunctionsChanged(AppServices services, List functions) {
        services.functions = functions;
        services.define();
    }

    /** Defines the library's constants (g, or g_0 with a subscript) and functions anew. */
    private void define() {
        synchronized (shared) {
            // Everything is cleared first, so an entry deleted from the library disappears on the
            // next change.
            shared.clearDefinitions();
            for (Object item : constants) {
                ConstantEntry c = (ConstantEntry) item;
                boolean sub = c.subscript != null && c.subscript.length() > 0;
                try {
                    shared.defineConstant(sub ? c.name + "_" + c.subscript : c.name, c.expression);
                } catch (RuntimeException e) {
                    // an expression the engine cannot read defines nothing
                }
            }
            for (Object item : functions) {
                FunctionEntry f = (FunctionEntry) item;
                try {
                    shared.defineFunction(f.name, f.params == null ? "" : f.params, f.expression);
                } catch (RuntimeException e) {
                    // likewise
                }
            }
        }
    }
}
