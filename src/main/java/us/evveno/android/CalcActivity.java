/*
 * Runs a calculator screen that keeps a History of expressions, edits it through a MathController
 * tied to the EditText input, the MathView display and a CalcState view model, and stores each
 * numbered workspace's history as one JSON line in a private file. onCreate wires the views,
 * view-model observers, input filters and result launchers in a fixed order. restoreState and
 * setWorkspace both end in loadWorkspace, which builds a CalcEngine from the workspace
 * preferences, fills the history from its file, the launching URI or a default, then recalculates.
 * Angle, number-format and complex modes are stored as lowercase enum names in the workspace
 * preferences and copied into the engine config and menu titles; a real change invalidates the
 * history and recalculates. Loading text from a document or from the library replaces the history
 * through the controller and saves it straight away.
 */
package us.evveno.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.lifecycle.ViewModelProvider;

import history.Expression;
import editor.ExpressionFilter;
import editor.InputHelper;

import cb.AppPrefs;
import util.AppState;
import cb.DisplayUtils;
import cb.ErrorInfo;
import common.TextShareSource;
import util.PreferenceUtils;
import us.evveno.android.lib.AppServices;
import cb.Preferences;
import common.ScreenShareSource;
import cb.UiState;

import com.PinkiePie;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;
import androidx.core.view.WindowCompat;

import org.json.JSONException;

import app.expr.LibraryIntents;

import sa.CalcEngine;
import sa.CalcState;
import sa.History;

import us.evveno.android.ads.AdContainer;
import us.evveno.android.ads.AdInterstitial;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.calc.edu.R;
import us.evveno.android.math.MathController;
import us.evveno.android.math.MathView;
import us.evveno.android.util.ShareContentProvider;

import paging.GraphConstants;
import paging.GraphConstants.ComplexMode;
import paging.GraphConstants.NumberStyle;
import paging.GraphConstants.TrigMode;

/**
 * The workspace number, optionsMenu, toolbar, closeQuietly and the drawer, keyboard and
 * workspace-switch setup are inherited, not declared here.
 */
public class CalcActivity extends BaseActivity {
    private static final String TAG = "CalcActivity";

    /**
     * Created once in onCreate and handed to MathController, so loading a workspace refills this
     * same object instead of replacing it.
     */
    private History history;
    private MathController mathController;
    private EditText exprText;
    private InputHelper exprWatcher;
    private MathView mathView;
    private ProgressBar progressBar;
    private View errorFab;
    private AdContainer adContainer;
    private AdInterstitial adInterstitial;

    /**
     * Obtained through ViewModelProvider, so it outlives configuration changes; loadWorkspace
     * gives it a new CalcEngine each time.
     */
    private CalcState viewModel;
    /**
     * Error from the latest UiState, kept so the error button can open a dialog for it; it is
     * updated only while errorFab exists.
     */
    private ErrorInfo lastError;
    private ShareActionProvider shareActionProvider;
    private ActivityResultLauncher<String> openTextLauncher;
    private ActivityResultLauncher<Intent> libraryLauncher;

    /**
     * Must run after mathView is found, because it reads the math style, and before MathController
     * is built, because the controller takes viewModel.
     */
    private void initForeground() {
        progressBar = findViewById(R.id.progress);
        errorFab = findViewById(R.id.errorFab);
        errorFab.setOnClickListener(v -> onLoadDialogClick(this, v));

        viewModel = new ViewModelProvider(this).get(CalcState.class);
        viewModel.setAppState(AppState.instance);
        viewModel.setDisplayMetrics(getResources().getDisplayMetrics());
        viewModel.setMathStyle(mathView.getMathStyle());
        // Both observers are bound to this activity's lifecycle and forward to the static handlers
        // at the end of the class.
        viewModel.getItems().observe(this, data -> onItemsLoaded(this, data));
        viewModel.getUiState().observe(this, s -> onStateChanged(this, s));
    }

    /**
     * The loaded flag ends up true when the file was read, when reading failed for a reason other
     * than a missing file, or when the intent supplied expressions. Only a false flag adds a
     * default entry.
     */
    private void loadHistory(final History history, final int workspace) {
        boolean loaded = false;
        FileInputStream in = null;

        try {
            // Workspace 0 or 1 uses "calc_history", while workspace 3 uses "calc_history3";
            // saveHistory builds the same name.
            String fname = (workspace <= 1 ? "calc_history" : "calc_history" + workspace);
            in = openFileInput(fname);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            // The whole history is written as a single JSON line, so only the first line is read.
            String json = reader.readLine();

            history.load(json);
            loaded = true;
        } catch (FileNotFoundException e) {
            // no state to restore: the workspace starts empty
            history.reset(false);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            // Any other failure still counts as loaded, so no default expression is added to
            // whatever state load left behind.
            loaded = true;
        } finally {
            closeQuietly(in);
        }

        // expressions passed in the intent URI
        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            Log.i(TAG, data.toString());
            // Only URIs whose last path segment is "calc" are acted on.
            if ("calc".equals(data.getLastPathSegment())) {
                if (!loaded) {
                    // Expressions from the URI are applied only when no saved history was
                    // restored; isNew makes handleIntent reset the history first.
                    loaded = handleIntent(history, intent, data, true);
                } else {
                    ensureOpenUriFragment();
                }
            }
        }

        if (!loaded) {
            if (workspace <= 1) {
                history.add("1+2^3*3/2-1");
            } else {
                history.add("//workspace " + workspace);
            }
        }

        // Guarantees at least one entry and a valid current index; for example, with 5 entries and
        // index 7 the index becomes 4.
        if (history.size() == 0) {
            history.add("");
        } else if (history.getCurrentIndex() < 0 || history.getCurrentIndex() >= history.size()) {
            history.setCurrentIndex(history.size() - 1);
        }
    }

    /**
     * Handles the library picker result. The "history" extra is treated as JSON when it starts
     * with "{" and as plain text otherwise.
     */
    private void onHistoryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            if (adInterstitial != null) {
                PinkiePie.DianePie();
            }
            String load = result.getData().getStringExtra("history");
            if (load != null && load.startsWith("{")) {
                mathController.loadJson(load);
            } else {
                mathController.loadText(load);
            }
            // Saved right away so the workspace file matches the replaced history.
            saveHistory(history, workspace);
        }
    }

    /**
     * Loads text chosen through the GetContent launcher into the controller, replacing the
     * history, then saves the workspace.
     */
    private void loadFromUri(Uri uri) {
        if (uri != null) {
            if (adInterstitial != null) {
                PinkiePie.DianePie();
            }

            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException | SecurityException e) {
                Log.e(TAG, "File not found.", e);
                return;
            }

            if (in != null) {
                InputStreamReader inr = new InputStreamReader(in);
                // A single read fills at most 32768 characters; text beyond what that read returns
                // is not loaded.
                char[] buffer = new char[32768];
                try {
                    int len = new BufferedReader(inr).read(buffer);
                    // An empty document (read returns 0 or -1) changes nothing and saves nothing.
                    if (len > 0) {
                        mathController.loadText(new String(buffer, 0, len));
                        saveHistory(history, workspace);
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    // Reader and stream are closed separately, so a failure closing one still lets
                    // the other be closed.
                    try {
                        inr.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Order matters here: the engine is installed first so the recalculation at the end uses the
     * new workspace config. Display settings come next, then the history, its scroll offset,
     * selection and results.
     */
    private void loadWorkspace(int workspace) {
        Preferences preferences = AppPrefs.getWorkspaceSettings(this, workspace);
        GraphConstants constants = AppPrefs.createConfig(preferences);
        constants.setFormatOptions(PreferenceUtils.getFormatOptions());
        viewModel.setEngine(new CalcEngine(constants, this));

        mathController.setDisplayMode(constants.getDisplayMode());
        mathController.setActive(true);
        mathController.setResultFormat(constants.getResultFormat());
        mathController.setInput(exprText.getText());
        mathView.loadSettings(preferences);
        // Pro users get the "historySize" preference (default "20") parsed as an int; everyone
        // else gets a fixed 10.
        mathController.setHistorySize(PreferenceUtils.isPro() ? Integer.parseInt(preferences.getString("historySize", "20")) : 10);
        mathView.setVisualEditing(constants.isVisualEditing());
        // The style is read again after loadSettings because the workspace settings may change it.
        viewModel.setMathStyle(mathView.getMathStyle());

        loadHistory(history, workspace);
        // Restores the scroll offset that saveState or setWorkspace stored before leaving the
        // workspace.
        mathView.setOffsetY(history.getViewOffset());
        mathController.update();
        mathController.selectItem(history.getCurrentIndex(), null);
        mathController.recalculate();
    }

    /**
     * Overwrites the workspace file (same naming as loadHistory) with the history as UTF-8 JSON;
     * JSON and IO errors are only logged.
     */
    private void saveHistory(History history, int workspace) {
        FileOutputStream out = null;
        try {
            String json = history.toJsonString();
            String fname = (workspace <= 1 ? "calc_history" : "calc_history" + workspace);
            out = openFileOutput(fname, MODE_PRIVATE);
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (JSONException | IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Stores both halves of a workspace: the history file and the view settings in that
     * workspace's preferences.
     */
    private void saveWorkspace(History history, int workspace) {
        saveHistory(history, workspace);
        SharedPreferences values = AppPrefs.getWorkspacePreferences(this, workspace);
        mathView.saveSettings(values);
    }

    /**
     * Returns true only when the stored value changed and an engine exists; an unchanged mode
     * writes nothing and returns false. RECT is stored as "rect", which onCreateOptionsMenu turns
     * back into the enum by uppercasing.
     */
    private boolean setComplexMode(ComplexMode mode) {
        SharedPreferences preferences = AppPrefs.getWorkspacePreferences(this, workspace);
        String value = mode.name().toLowerCase(Locale.US);
        if (!value.equals(preferences.getString("complexNumbers", null))) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("complexNumbers", value);
            editor.apply();

            if (optionsMenu != null) {
                MenuItem numberMenu = optionsMenu.findItem(R.id.menuNumberMode);
                updateComplexMenu(numberMenu, mode);
            }

            // The preference is written even when no engine exists yet, so the next loadWorkspace
            // still picks up the mode.
            if (mathView != null) {
                CalcEngine engine = this.viewModel.getEngine();
                if (engine != null) {
                    engine.getConfig().setComplexNumbers(mode);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same pattern as setComplexMode, under the "numberFormat" key; the caller invalidates and
     * recalculates only on a true result.
     */
    private boolean setNumberFormat(NumberStyle style) {
        SharedPreferences preferences = AppPrefs.getWorkspacePreferences(this, workspace);
        String value = style.name().toLowerCase(Locale.US);
        if (!value.equals(preferences.getString("numberFormat", null))) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("numberFormat", value);
            editor.apply();

            if (optionsMenu != null) {
                MenuItem numberMenu = optionsMenu.findItem(R.id.menuNumberMode);
                updateNumberMenu(numberMenu, style);
            }

            if (mathView != null) {
                CalcEngine engine = this.viewModel.getEngine();
                if (engine != null) {
                    engine.getConfig().setNumberStyle(style);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The share text is not set here; onShareIntentPrepare fills in the current history when the
     * item is clicked, and returning false there leaves the click to the provider.
     */
    private void setupShareItem(MenuItem shareItem) {
        if (shareActionProvider != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, getTitle() + ".txt");
            intent.putExtra(Intent.EXTRA_SUBJECT, getTitle() + ".txt");

            shareActionProvider.setShareHistoryFileName("share_history_calc_text.xml");
            shareActionProvider.setShareIntent(intent);

            shareItem.setOnMenuItemClickListener(item -> onShareIntentPrepare(this, intent, item));
        }
    }

    /**
     * A null mode toggles. A stored "radians" (also the default when unset) becomes DEGREES, and
     * any other value becomes RADIANS, so the first toggle switches to degrees.
     */
    private boolean setTrigMode(TrigMode mode) {
        SharedPreferences preferences = AppPrefs.getWorkspacePreferences(this, workspace);
        String trig = preferences.getString("trigMode", "radians");
        if (mode == null) {
            if ("radians".equals(trig)) {
                mode = TrigMode.DEGREES;
            } else {
                mode = TrigMode.RADIANS;
            }
        }

        String value = mode.name().toLowerCase(Locale.US);
        if (!value.equals(trig)) {
            int textId = (mode == TrigMode.DEGREES) ? R.string.deg_menu : R.string.rad_menu;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("trigMode", value);
            editor.apply();

            if (optionsMenu != null) {
                MenuItem trigItem = optionsMenu.findItem(R.id.menuTrigMode);
                trigItem.setTitle(textId);
            }

            if (mathView != null) {
                CalcEngine engine = this.viewModel.getEngine();
                if (engine != null) {
                    engine.getConfig().setAngleMode(mode);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the submenu item for the given complex mode; the menu title is left alone.
     */
    private void updateComplexMenu(MenuItem numberMenu, ComplexMode mode) {
        Menu subMenu = numberMenu.getSubMenu();
        switch (mode) {
            case AUTO:
                subMenu.findItem(R.id.menuComplexAuto).setChecked(true);
                break;
            case RECT:
                subMenu.findItem(R.id.menuComplexRect).setChecked(true);
                break;
            case POLAR:
                subMenu.findItem(R.id.menuComplexPolar).setChecked(true);
                break;
        }
    }

    /**
     * BINARY, HEXADECIMAL and OCTAL only change the title and check no item. AUTO checks its item
     * but keeps the auto title.
     */
    private void updateNumberMenu(MenuItem numberMenu, NumberStyle style) {
        int titleId = R.string.auto_menu;

        Menu subMenu = numberMenu.getSubMenu();
        switch (style) {
            case AUTO:
                subMenu.findItem(R.id.menuNumberAuto).setChecked(true);
                break;
            case BINARY:
                titleId = R.string.bin_menu;
                break;
            case DECIMAL:
                titleId = R.string.dec_menu;
                subMenu.findItem(R.id.menuNumberDec).setChecked(true);
                break;
            case ENGINEERING:
                titleId = R.string.eng_menu;
                subMenu.findItem(R.id.menuNumberEng).setChecked(true);
                break;
            case HEXADECIMAL:
                titleId = R.string.hex_menu;
                break;
            case OCTAL:
                titleId = R.string.oct_menu;
                break;
            case SCIENTIFIC:
                titleId = R.string.sci_menu;
                subMenu.findItem(R.id.menuNumberSci).setChecked(true);
                break;
        }
        numberMenu.setTitle(titleId);
    }

    @Override
    public History getExpression() {
        return history;
    }

    @Override
    public MathController getEditorState() {
        return mathController;
    }

    @Override
    public void onRetry() {
        mathController.retry(true);
    }

    @Override
    public void onInputAction() {
        mathController.inputAction();
    }

    @Override
    public boolean handleIntent(Expression expr, Intent intent, Uri data, boolean isNew) {
        if (data == null) {
            return false;
        }
        boolean modified = false;

        String numberFormat = data.getQueryParameter("nf");
        if (numberFormat != null) {
            Log.i(TAG, "numberFormat: " + numberFormat);
            modified |= setNumberFormat(NumberStyle.parse(numberFormat));
        }
        String trigMode = data.getQueryParameter("tm");
        if (trigMode != null) {
            Log.i(TAG, "trigMode: " + trigMode);
            modified |= setTrigMode(TrigMode.parse(trigMode));
        }
        if (isNew) {
            // new expression from intent
            expr.reset(false);
        } else if (modified) {
            // existing expression from user
            expr.invalidate();
        }
        // append new expressions if they exist
        List<String> exprs = data.getQueryParameters("e");
        // Expressions beyond getMaxCount are dropped. With 10 "e" values and a maximum of 8,
        // only the first 8 are appended.
        int len = Math.min(exprs.size(), mathController.getMaxCount());
        for (int i = 0; i < len; i++) {
            String exprStr = exprs.get(i);
            expr.insert(expr.size(), exprStr);
        }

        // Refreshes the controller after the insertions so the display shows the appended entries.
        mathController.update();

        // remove uri data
        intent.setData(null);

        // A true result tells loadHistory not to add a default expression.
        return expr.size() > 0;
    }

    /**
     * Optional services start first, then the current workspace is built and loaded.
     */
    @Override
    protected void restoreState(SharedPreferences savedState) {
        super.restoreState(savedState);
        if (PreferenceUtils.isServicesEnabled()) {
            AppServices.init(this);
        }
        loadWorkspace(workspace);
        // the settings screen may have changed the modes the menu titles show
        supportInvalidateOptionsMenu();
    }

    /**
     * Saves the history and view settings only for a positive workspace with a history. It always
     * records "calc" as the last activity.
     */
    @Override
    protected void saveState(SharedPreferences outState) {
        super.saveState(outState);

        // save history and settings to workspace
        if (history != null && workspace > 0) {
            // The scroll offset is stored in the history so it is written into the workspace file.
            history.setViewOffset(mathView.getOffsetY());
            saveWorkspace(history, workspace);
        }

        SharedPreferences.Editor editor = outState.edit();
        editor.putString("lastActivity", "calc");
        editor.apply();
    }

    @Override
    public void setScroll(int x, int y) {
        mathView.scrollToOffset(x, y);
    }

    /**
     * Does nothing for the current number. Otherwise the old workspace is saved under its own
     * number before the field changes, because saveWorkspace writes to the number it is given.
     */
    @Override
    public void setWorkspace(int workspace) {
        if (workspace != this.workspace) {
            // save history and view settings
            if (this.workspace > 0) {
                history.setViewOffset(mathView.getOffsetY());
                saveWorkspace(history, this.workspace);
            }

            this.workspace = workspace;

            // remember the selected workspace
            if (workspace > 0) {
                SharedPreferences.Editor editor = AppPrefs.getPreferences(this).edit();
                editor.putInt("workspace", this.workspace);
                editor.apply();
            }
            loadWorkspace(workspace);
            // call invalidate after displaying workspace
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * The order of these calls matters: mathView must exist before initForeground reads its style,
     * and viewModel must exist before MathController takes it. Result launchers must be registered
     * while the activity is being created, before it starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        if (DisplayUtils.useDrawer(this)) {
            setContentView(R.layout.calc_drawer);
        } else {
            setContentView(R.layout.calc_content);
        }

        toolbar = findViewById(R.id.app_toolbar);
        toolbar.setTitle(R.string.calculator_name);

        setSupportActionBar(toolbar);
        if (DisplayUtils.useDrawer(this)) {
            initDrawer();
        }

        mathView = findViewById(R.id.mathView);

        initForeground();

        exprText = findViewById(R.id.exprText);
        history = new History();
        mathController = new MathController(history, exprText, mathView, viewModel);
        mathController.setTextWatcher(PreferenceUtils.isTextWatcherEnabled());

        // Input runs through ExpressionFilter first and then the controller, which is itself an
        // InputFilter.
        InputFilter[] filters = {new ExpressionFilter(), mathController};
        exprWatcher = new InputHelper(exprText, filters);
        exprWatcher.setListener(mathController);
        mathView.setMathViewListener(mathController);
        initKeyboard(exprText);
        initDeleteButton();
        initWorkspaceSwitch();

        findViewById(R.id.fabAdd).setOnClickListener(v -> onAddClick(this, v));

        openTextLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> onLoadUriResult(this, uri));
        libraryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLibraryResult(this, result));

        adInterstitial = AdUtils.getAdInterstitial(this);
        adContainer = AdUtils.getAdContainer(findViewById(R.id.calcLayout));
        adContainer.onCreate();
    }

    /**
     * The load and save submenus are filled in code before options_calc is inflated into the same
     * menu. The mode titles and checks then come from the current workspace's preferences.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = super.onCreateOptionsMenu(menu);

        MenuItem loadMenu = menu.findItem(R.id.menuLoad);
        loadMenu.setVisible(true);

        Menu loadSubMenu = loadMenu.getSubMenu();
        loadSubMenu.add(R.string.load_from_library_menu)
                .setOnMenuItemClickListener(item -> onLoadFromLibraryClick(this, item));
        loadSubMenu.add(R.string.load_as_text_menu)
                .setOnMenuItemClickListener(item -> onLoadAsTextClick(this, item));

        MenuItem saveMenu = menu.findItem(R.id.menuSave);
        saveMenu.setVisible(true);

        Menu saveSubMenu = saveMenu.getSubMenu();
        saveSubMenu.add(R.string.save_to_library_menu)
                .setOnMenuItemClickListener(LibraryIntents.saveClickListener(this, history, "e"));

        MenuItem shareItem = saveSubMenu.add(R.string.save_as_text_menu);
        // Reuses a provider already attached to the item, or creates and attaches one.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        if (shareActionProvider == null) {
            shareActionProvider = new ShareActionProvider(this);
            MenuItemCompat.setActionProvider(shareItem, shareActionProvider);
        }
        setupShareItem(shareItem);

        getMenuInflater().inflate(R.menu.options_calc, menu);

        SharedPreferences values = AppPrefs.getWorkspacePreferences(this, workspace);

        MenuItem trigMode = menu.findItem(R.id.menuTrigMode);
        if (trigMode != null) {
            trigMode.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // set menu title to current trig mode
            String preferenceDefault = "radians";
            String trigValue = values.getString("trigMode", preferenceDefault);
            // Any stored value other than "radians" shows the degrees title.
            trigMode.setTitle("radians".equals(trigValue) ? R.string.rad_menu : R.string.deg_menu);
        }

        MenuItem numberMode = menu.findItem(R.id.menuNumberMode);
        if (numberMode != null) {
            numberMode.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // set menu title to current number mode
            String preferenceDefault = "auto";
            String numberValue = values.getString("numberFormat", preferenceDefault);
            NumberStyle numberStyle = NumberStyle.AUTO;
            try {
                // An unknown stored name is logged and the menu falls back to AUTO; the same
                // happens for the complex mode below.
                numberStyle = NumberStyle.valueOf(numberValue.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // The complex mode reuses the "auto" default.
            String complexValue = values.getString("complexNumbers", preferenceDefault);
            ComplexMode complexMode = ComplexMode.AUTO;
            try {
                complexMode = ComplexMode.valueOf(complexValue.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            updateNumberMenu(numberMode, numberStyle);
            updateComplexMenu(numberMode, complexMode);
        }

        return handled;
    }

    @Override
    public void onDestroy() {
        if (adContainer != null) {
            adContainer.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Mode items set resetEditor only when the stored value really changed. The settings item
     * opens SettingsActivity showing the calc settings fragment without headers. The item is
     * always passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resetEditor = false;
        int itemId = item.getItemId();
        if (itemId == R.id.menuTrigMode) {
            // radians/degrees
            resetEditor = setTrigMode(null);
        } else if (itemId == R.id.menuNumberAuto) {
            // auto
            resetEditor = setNumberFormat(NumberStyle.AUTO);
        } else if (itemId == R.id.menuNumberDec) {
            // decimal
            resetEditor = setNumberFormat(NumberStyle.DECIMAL);
        } else if (itemId == R.id.menuNumberEng) {
            // engineering
            resetEditor = setNumberFormat(NumberStyle.ENGINEERING);
        } else if (itemId == R.id.menuNumberSci) {
            // scientific
            resetEditor = setNumberFormat(NumberStyle.SCIENTIFIC);
        } else if (itemId == R.id.menuComplexAuto) {
            // complex auto
            resetEditor = setComplexMode(ComplexMode.AUTO);
        } else if (itemId == R.id.menuComplexRect) {
            // rectangular
            resetEditor = setComplexMode(ComplexMode.RECT);
        } else if (itemId == R.id.menuComplexPolar) {
            // polar
            resetEditor = setComplexMode(ComplexMode.POLAR);
        } else if (itemId == R.id.menuCalcMore) {
            Intent settings = new Intent(this, SettingsActivity.class);
            settings.setAction("calc");
            settings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.calculator_name);
            settings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "us.evveno.android.SettingsFragment");
            Bundle args = new Bundle();
            args.putString("action", "calc");
            settings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
            settings.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            startActivity(settings);
        }
        // An empty history is not recalculated after a mode change.
        if (resetEditor && history.size() > 0) {
            history.invalidate();
            mathController.recalculate();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adContainer != null) {
            adContainer.onPause();
        }
        super.onPause();
    }

    /**
     * The watcher and controller input are rebound on every resume, and the "Text" and "Screen"
     * share sources are registered again with the current history and view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adContainer != null) {
            adContainer.onResume();
        }

        exprText.requestFocus();
        exprWatcher.attach(exprText);
        mathController.setInput(exprText.getText());
        ShareContentProvider.register("Text", new TextShareSource(this, history));
        ShareContentProvider.register("Screen", new ScreenShareSource(this, mathView));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // adStatus is set only when an ad container exists.
        if (adContainer != null) {
            AppState.adStatus = 1;
            adContainer.onStart();
        }
    }

    /**
     * Static entry points for the lambdas set up in onCreate, initForeground and
     * onCreateOptionsMenu; each receives the activity explicitly.
     */
    public static void onLoadUriResult(CalcActivity activity, Uri uri) {
        activity.loadFromUri(uri);
    }

    public static void onAddClick(CalcActivity activity, View v) {
        activity.mathController.addExpression();
    }

    /**
     * Puts the current history text into the share intent just before it is sent; returning false
     * lets the provider handle the click.
     */
    public static boolean onShareIntentPrepare(CalcActivity activity, Intent shareIntent, MenuItem item) {
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.history.toText());
        return false;
    }

    /**
     * Opens the system content picker for "text/plain"; if no picker exists, a toast is shown. It
     * always returns true, which consumes the click.
     */
    public static boolean onLoadAsTextClick(CalcActivity activity, MenuItem item) {
        if (activity.adInterstitial != null) {
            PinkiePie.DianePie();
        }
        try {
            activity.openTextLauncher.launch("text/plain");
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Not found", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * The library intent is built with the "e" key; its result comes back through onLibraryResult.
     */
    public static boolean onLoadFromLibraryClick(CalcActivity activity, MenuItem item) {
        if (activity.adInterstitial != null) {
            PinkiePie.DianePie();
        }
        Intent intent = LibraryIntents.buildOpenIntent(activity, "e");
        activity.libraryLauncher.launch(intent);
        return true;
    }

    public static void onLibraryResult(CalcActivity activity, ActivityResult result) {
        activity.onHistoryResult(result);
    }

    /**
     * Opens the error dialog only when a UiState has reported an error.
     */
    public static void onLoadDialogClick(CalcActivity activity, View v) {
        ErrorInfo error = activity.lastError;
        if (error != null) {
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(error,
                    activity.getWindow().getDecorView());
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * Passes the current index with the results so the view can relate them to the selected entry.
     */
    public static void onItemsLoaded(CalcActivity activity, List items) {
        activity.mathView.setResults(items, activity.history.getCurrentIndex());
    }

    /**
     * A null state is ignored. The loading flag toggles the progress bar, and a non-null error
     * shows the error button and is kept for the dialog.
     */
    public static void onStateChanged(CalcActivity activity, UiState s) {
        if (s != null) {
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(s.loading ? View.VISIBLE : View.GONE);
            }
            if (activity.errorFab != null) {
                activity.errorFab.setVisibility((s.error != null) ? View.VISIBLE : View.GONE);
                activity.lastError = s.error;
            }
        }
    }
}
