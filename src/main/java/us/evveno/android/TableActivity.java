package us.evveno.android;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import us.evveno.android.graph.GraphEntry;
import us.evveno.android.graph.GraphLoader;
import us.evveno.android.graph.TableData;
import us.evveno.android.graph.TableView;
import us.evveno.android.lib.LibraryManager;
import us.evveno.android.util.AppSettings;
import us.evveno.android.util.CsvExport;
import us.evveno.android.util.ErrorDialog;
import us.evveno.android.util.Globals;
import us.evveno.android.util.TextMenus;

/**
 * Keeps the table screen's expression field, the selected graph entry and the table view in step.
 * The entries are loaded and saved through GraphActivity.
 */
public class TableActivity extends BaseActivity {
    TableView tableView;
    EditText exprText;
    TableData tableData;
    ExpressionController exprController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.table);
        tableView = (TableView)findViewById(Ids.tableView);
        tableView.setProgressBar((ProgressBar)findViewById(Ids.progressView));
        tableView.setErrorView(findViewById(Ids.buttonError));
        tableView.setDictionary(Globals.dictionary);

        exprText = (EditText)findViewById(Ids.exprText);
        // Caps typed or pasted expressions at 100 characters.
        exprText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        exprText.addTextChangedListener(new ExprTextWatcher(this));
        initExpressionText(exprText);

        initViews();
        initSettings();

        // Built after initSettings(), so anything run during settings setup sees tableData as
        // null.
        tableData = new TableData();
        
        exprController = new ExpressionController(this, tableData, exprText);
    }

    @Override
    protected void applyPreferences(SharedPreferences settings) {
        super.applyPreferences(settings);

        tableView.setKeepScreenOn(keepScreenOn);

        // The LibraryManager is created only once, on the first apply with the library enabled,
        // and reloaded on every later apply. When the library is disabled, the loader below may
        // get null.
        if (AppSettings.isLibraryEnabled()) {
            if (libraryManager == null) {
                libraryManager = new LibraryManager(this);
            }
            libraryManager.reload();
        }
        // A new loader is built on each apply so that changes to the library flag and mode take
        // effect.
        GraphLoader graphLoader = new GraphLoader(Globals.graphContext, AppSettings.isLibraryEnabled(), AppSettings.mode);
        graphLoader.setLibraryManager(libraryManager);
        tableView.setGraphLoader(graphLoader);
        tableView.setGraphSelectionListener(new GraphSelectionHandler(this));
        selectGraph(graphIndex);
    }
    
    protected void selectGraph(int index) {
        GraphActivity.loadGraph(this, tableData, index);
        
        // Set the field before the keypad copies it, so both show the newly loaded expression.
        setExpression(((GraphEntry)tableData.getSelected()).getExpression());
        
        if (keypad != null) {
            keypad.setText(exprText.getText());
            keypad.setInputListener(exprController);
        }
        
        updateView(tableData, tableView);
    }

    @Override
    protected void savePreferences(SharedPreferences settings) {
        super.savePreferences(settings);

        SharedPreferences.Editor editor = settings.edit();
        
        // The "funcExpr" key is dropped only once a graph has actually been saved.
        if (tableData != null) {
            GraphActivity.saveGraph(this, tableData, graphIndex);
            
            if (settings.contains("funcExpr")) {
                editor.remove("funcExpr");
            }
        }

        editor.putString("lastActivity", "table");
        // Uses commit() so the write finishes before this method returns.
        editor.commit();
    }
    
    protected void refreshView() {
        updateView(tableData, tableView);
    }
    
    protected void updateView(TableData data, TableView tableView) {
        if (tableView != null) {
            // An empty table resets the view instead of loading zero rows.
            if (data.getCount() > 0) {
                tableView.loadData(data);
            } else {
                tableView.reset();
            }
        }
    }

    protected void setExpression(String expression) {
        this.expression = expression;
        if (exprText != null) {
            Editable editable = exprText.getEditableText();
            // Replaces the whole content and leaves the cursor at the end. The attached text
            // watcher sees this change too.
            editable.replace(0, editable.length(), expression);
            exprText.setSelection(editable.length());
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch(id) {
            case 1:
                TextView textView = (TextView)dialog.findViewById(Ids.expressionText);
                // Refreshed on every showing, because a managed dialog is reused across calls.
                textView.setText(tableData.getExpressionText());
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorClick(View v) {
        ErrorDialog.state.errorInfo = tableView.getErrorInfo();
        // Dialog 2 reads the shared ErrorDialog state, so it is shown only when there is error
        // info.
        if (ErrorDialog.state.errorInfo != null) {
            showDialog(2);
        }
    }

    @Override
    public void onKeypadVisibilityChanged(boolean enabled) {
        super.onKeypadVisibilityChanged(enabled);
        
        if (displayConfig.isCompact()) {
            // On compact displays, zooming is off while the keypad is expanded.
            tableView.setZoomEnabled(!keypad.isExpanded());
        }
    }

    @Override
    public void onBottomLineChanged(int progressBarId, int progress) {
        super.onBottomLineChanged(progressBarId, progress);
        
        tableView.setBottomLine(progressBarId, progress);
    }
    
    @Override
    public void clearInput() {
        exprController.setText("");
    }

    @Override
    protected void submitInput() {
        exprController.submit();
    }
    
    @Override
    public void onGraphSelected(int index) {
        if (index != graphIndex) {
            // The graph being left is saved only when its index is above 0.
            if (graphIndex > 0) {
                GraphActivity.saveGraph(this, tableData, graphIndex);
            }
            
            selectGraph(index);

            // Updated after selectGraph(), which works only from its argument.
            graphIndex = index;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        
        MenuItem item = menu.findItem(Ids.menuLoad);

        // Each submenu gets its entries added every time the menu is created.
        item.setVisible(true);

        SubMenu loadSubMenu = item.getSubMenu();

        loadSubMenu.add(Strings.load_as_text_menu).setOnMenuItemClickListener(
                TextMenus.loadListener(this, exprController));
        
        item = menu.findItem(Ids.menuSave);

        item.setVisible(true);

        SubMenu saveSubMenu = item.getSubMenu();

        saveSubMenu.add(Strings.save_as_text_menu).setOnMenuItemClickListener(
                TextMenus.saveListener(this, tableData));

        saveSubMenu.add(Strings.save_table_as_csv_menu).setOnMenuItemClickListener(
                CsvExport.saveListener(this, tableView, tableData));

        return result;
    }

}
