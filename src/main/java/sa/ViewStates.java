/*
 * DISABLED negates the attribute, which Android reads as the state being absent.
 */
package sa;

/**
 * Drawable state sets for enabled and disabled views.
 */
public class ViewStates {
    public static final int[] ENABLED = {android.R.attr.state_enabled};
    public static final int[] DISABLED = {-android.R.attr.state_enabled};
}
