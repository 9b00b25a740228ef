package us.evveno.android;

/**
 * View and menu ids under the names the table screen uses.
 */
public class Ids {
    public static final int tableView = R.id.tableView;
    public static final int progressView = R.id.progressView;
    public static final int buttonError = R.id.buttonError;
    public static final int exprText = R.id.exprText;
    public static final int expressionText = R.id.expressionText;
    public static final int toolbar = R.id.toolbar;
    public static final int menuLoad = R.id.menuLoad;
    public static final int menuSave = R.id.menuSave;
}
