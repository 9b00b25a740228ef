/*
 * Runs the calculator's rows through the engine on request and publishes two LiveData streams: the
 * row results, and a UI state that turns to loading before the run and back, carrying the first
 * error, after it. Nothing is published until setEngine has been called. The display metrics, app
 * state and math style are only stored here.
 */
package sa;

import android.util.DisplayMetrics;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import cb.ErrorInfo;
import cb.UiState;
import util.AppState;

/**
 * The calculator's results: calculate() evaluates every row with the engine and publishes the
 * rows (getItems) and the screen state (getUiState: loading, first error).
 */
public class CalcState extends ViewModel {
    private final MutableLiveData<List<Item>> items = new MutableLiveData<>();
    private final MutableLiveData<UiState> uiState = new MutableLiveData<>();
    private CalcEngine engine;
    private AppState appState;
    private DisplayMetrics displayMetrics;
    private int mathStyle;

    /**
     * One row: its expression and either its result or its error.
     */
    public static class Item {
        public final String expression;
        public final String result;
        public final ErrorInfo error;

        Item(String expression, String result, ErrorInfo error) {
            this.expression = expression;
            this.result = result;
            this.error = error;
        }
    }

    public void setAppState(AppState appState) {
        this.appState = appState;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public void setMathStyle(int mathStyle) {
        this.mathStyle = mathStyle;
    }

    public LiveData<List<Item>> getItems() {
        return items;
    }

    public LiveData<UiState> getUiState() {
        return uiState;
    }

    public void setEngine(CalcEngine engine) {
        this.engine = engine;
    }

    public CalcEngine getEngine() {
        return engine;
    }

    /**
     * Empty rows and comments ("//…") get no result. The first failing row is the screen's error.
     */
    public void calculate(List<String> expressions) {
        // Without an engine the call returns before any state is set, so observers see no loading
        // state.
        if (engine == null) {
            return;
        }
        // LiveData.setValue must run on the main thread, so calculate is called there and
        // evaluates every row synchronously before loading clears.
        uiState.setValue(new UiState(true, null));
        List<Item> results = new ArrayList<>();
        ErrorInfo firstError = null;
        for (String text : expressions) {
            String result = "";
            ErrorInfo error = null;
            // Only a row that starts exactly with "//" is a comment; "  //x", with leading spaces,
            // is still calculated. Skipped rows get an empty result and no error.
            if (!text.trim().isEmpty() && !text.startsWith("//")) {
                try {
                    result = engine.calculate(text);
                } catch (RuntimeException e) {
                    error = new ErrorInfo(text, e);
                    if (firstError == null) {
                        firstError = error;
                    }
                }
            }
            results.add(new Item(text, result, error));
        }
        items.setValue(results);
        uiState.setValue(new UiState(false, firstError));
    }
}
