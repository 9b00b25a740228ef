/*
 * An immutable snapshot of the loading flag and the error; both are fixed at construction, so any
 * change needs a new UiState.
 */
package cb;

/**
 * What the calculator screen shows besides the results: the progress bar while loading, and the
 * error button when a row failed.
 */
public class UiState {
    public final boolean loading;
    public final ErrorInfo error;

    public UiState(boolean loading, ErrorInfo error) {
        this.loading = loading;
        this.error = error;
    }
}
