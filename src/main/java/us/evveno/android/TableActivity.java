/*
 * Shows a table of values for one graph-history entry, edited through a length-limited expression
 * field. onCreate wires the views and an expression controller around one TableData. restoreState
 * then installs the selection handler and loads the current workspace's entry, whose text is
 * copied into the field before the table is redrawn. On a page switch and in saveState the entry
 * is written back to its workspace file before another is loaded. The options menu adds text load
 * and save and CSV export, bound to the same controller and data.
 */
package us.evveno.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import cb.DisplayUtils;
import cb.ErrorInfo;
import editor.EditorState;
import history.Expression;
import us.evveno.android.graph.TableData;
import us.evveno.android.graph.TableView;
import us.evveno.android.lib.AppServices;
import us.evveno.android.util.CsvExport;
import util.AppState;
import util.PreferenceUtils;
import us.evveno.android.util.TextMenus;

/**
 * Keeps the table screen's expression field, the selected graph entry and the table view in step.
 * The entries are the graph history of the workspace, loaded through GraphActivity.
 */
public class TableActivity extends BaseActivity {
    TableView tableView;
    EditText exprText;
    /**
     * Shared by the controller, the history loader, the menus and getExpression, and never
     * reassigned after onCreate, so they all act on the same object.
     */
    TableData tableData;
    ExpressionController exprController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.table);
        tableView = findViewById(R.id.tableView);
        tableView.setProgressBar(findViewById(R.id.progressView));
        tableView.setErrorView(findViewById(R.id.buttonError));
        tableView.setDictionary(AppState.dictionary);

        exprText = findViewById(R.id.exprText);
        // LengthFilter truncates any typed or pasted input to 100 characters.
        exprText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        exprText.addTextChangedListener(new ExprTextWatcher(this));
        initKeyboard(exprText);

        setSupportActionBar(toolbar = findViewById(R.id.toolbar));

        tableData = new TableData();
        
        // Built after tableData because the controller takes it as its model.
        exprController = new ExpressionController(this, tableData, exprText);
    }

    @Override
    protected void restoreState(SharedPreferences settings) {
        super.restoreState(settings);

        tableView.setKeepScreenOn(settings.getBoolean("keepScreenOn", false));

        // The table's loaders evaluate over the shared context, which follows the library's
        // constants and functions once started.
        if (PreferenceUtils.isServicesEnabled()) {
            AppServices.init(this);
        }
        tableView.setGraphSelectionListener(new GraphSelectionHandler(this));
        // Loads the entry of the current workspace only after the selection handler is installed.
        selectGraph(workspace);
    }
    
    protected void selectGraph(int index) {
        GraphActivity.loadHistory(this, tableData, "graph_history", index);
        
        // Replacing the field text also reaches the ExprTextWatcher added in onCreate.
        setExpression(tableData.getText());
        
        updateView(tableData, tableView);
    }

    @Override
    protected void saveState(SharedPreferences settings) {
        super.saveState(settings);

        SharedPreferences.Editor editor = settings.edit();
        
        // The entry is saved, and the old "funcExpr" key dropped, only once a table exists.
        if (tableData != null) {
            saveGraph(workspace);
            
            if (settings.contains("funcExpr")) {
                editor.remove("funcExpr");
            }
        }

        editor.putString("lastActivity", "table");
        // commit writes synchronously, so "lastActivity" is stored before saveState returns.
        editor.commit();
    }
    
    /**
     * Writes the entries as the graph screens do: "graph_history", numbered above workspace 1.
     */
    private void saveGraph(int index) {
        // Workspace 3 writes "graph_history3", while workspaces 0 and 1 both write
        // "graph_history"; MODE_PRIVATE replaces the file's previous contents.
        try (FileOutputStream out = openFileOutput(index > 1 ? "graph_history" + index : "graph_history", MODE_PRIVATE)) {
            out.write(tableData.toJsonString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Failures are only logged, so saving never interrupts the caller.
            Log.e("TableActivity", e.getMessage(), e);
        }
    }

    protected void refreshView() {
        updateView(tableData, tableView);
    }
    
    protected void updateView(TableData data, TableView tableView) {
        if (tableView != null) {
            // An empty entry resets the view instead of loading zero rows.
            if (data.getCount() > 0) {
                tableView.loadData(data);
            } else {
                tableView.reset();
            }
        }
    }

    protected void setExpression(String expression) {
        if (exprText != null) {
            Editable editable = exprText.getEditableText();
            // The whole content is replaced, then the cursor is put at the new end.
            editable.replace(0, editable.length(), expression);
            exprText.setSelection(editable.length());
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch(id) {
            // Dialog 1 is refilled with the current entry's text each time it is prepared.
            case 1:
                TextView textView = dialog.findViewById(R.id.expressionText);
                textView.setText(tableData.getText());
                break;
            default:
                break;
        }
    }

    public void onErrorClick(View v) {
        ErrorInfo errorInfo = tableView.getErrorInfo();
        // The error dialog is shown only when there is error info.
        if (errorInfo != null) {
            ErrorDialogFragment.newInstance(errorInfo, tableView).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onKeypadVisibilityChanged(boolean enabled) {
        super.onKeypadVisibilityChanged(enabled);
        
        // On small screens zoom is turned off while the keypad is open and back on when it closes.
        if (!DisplayUtils.isLargeScreen(this)) {
            tableView.setZoomEnabled(!enabled);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Recomputes how far the bottom sheet covers the table, passing a height of 0.
        onBottomLineChanged(bottomSheet.getBottomLine(tableView), 0);
    }

    public void onBottomLineChanged(int bottomLine, int height) {
        tableView.setBottomLine(bottomLine, height);
    }
    
    public void clearInput() {
        exprController.setText("");
    }

    @Override
    public void onInputAction() {
        exprController.submit();
    }
    
    @Override
    public void setCurrentPage(int index) {
        // Switching to the current page does nothing, so the entry is not reloaded.
        if (index != workspace) {
            // Example: moving from workspace 2 to 3 writes "graph_history2", then loads index 3;
            // workspace 0 is never saved here.
            if (workspace > 0) {
                saveGraph(workspace);
            }
            
            selectGraph(index);

            // Updated last, so the save above still targets the page being left.
            workspace = index;
        }
    }

    /** The keyboard types straight into the expression field. */
    @Override
    public EditorState getEditorState() {
        return null;
    }

    @Override
    public Expression getExpression() {
        return tableData;
    }

    @Override
    public boolean handleIntent(Expression expression, Intent intent, Uri data, boolean fromIntent) {
        // No intent is handled by this screen.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        
        // Relies on the base menu defining menuLoad and menuSave; findItem returns null otherwise
        // and the next call would throw.
        MenuItem item = menu.findItem(R.id.menuLoad);

        item.setVisible(true);

        SubMenu loadSubMenu = item.getSubMenu();

        loadSubMenu.add(R.string.load_as_text_menu).setOnMenuItemClickListener(
                TextMenus.loadListener(this, exprController));
        
        item = menu.findItem(R.id.menuSave);

        item.setVisible(true);

        SubMenu saveSubMenu = item.getSubMenu();

        saveSubMenu.add(R.string.save_as_text_menu).setOnMenuItemClickListener(
                TextMenus.saveListener(this, tableData));

        saveSubMenu.add(R.string.save_table_as_csv_menu).setOnMenuItemClickListener(
                CsvExport.saveListener(this, tableView, tableData));

        return result;
    }

}
