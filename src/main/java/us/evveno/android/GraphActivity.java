/*
 * Hosts the graphing screen, where one fragment per mode (2D or 3D graph or table) does the
 * drawing and editing and this activity delegates the editor state, expression list and input
 * actions to it. onCreate picks the mode from the last saved mode, an intent extra and then an
 * opened link, and updateFragment swaps in the matching fragment. A link's expressions are loaded
 * either by loadHistory, which reads a workspace's saved state, or by handleIntent, which appends
 * the link's rows. Switching workspaces saves the current one, except read-only workspace 0, and
 * loads the next, and saveState records the mode for the next launch.
 */
package us.evveno.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import editor.EditorState;
import history.Expression;
import editor.ExpressionFilter;
import editor.InputHelper;
import history.HistoryPanel;

import cb.AppPrefs;
import util.AppState;
import cb.DisplayUtils;
import util.PreferenceUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import androidx.core.view.WindowCompat;

import org.json.JSONException;

import us.evveno.android.ads.AdContainer;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.calc.edu.R;
import us.evveno.android.graph.GraphDataSource;
import us.evveno.android.graph.GraphFragment;
import us.evveno.android.graph.Graph2DFragment;
import us.evveno.android.graph.Graph3DFragment;
import us.evveno.android.graph.Table2DFragment;
import us.evveno.android.graph.Table3DFragment;
import us.evveno.android.lib.AppServices;

public class GraphActivity extends BaseActivity {
    private final static String TAG = "GraphActivity";

    private AdContainer adContainer;

    private EditText expressionText;
    private InputHelper expressionInput;
    private GraphFragment.GraphMode graphMode;

    private GraphFragment graphFragment;

    private View fabAdd;

    private final HistoryPanel historyPanel = new HistoryPanel();

    public static void onAddClicked(GraphActivity activity, View view) {
        EditorState editorState = activity.getEditorState();
        if (editorState != null) {
            // Only adds a row when the editor allows more than one expression; a null editor state
            // does nothing.
            if (editorState.getMaxCount() > 1) {
                editorState.addExpression();
                activity.graphFragment.refreshEditor(true);
            }
        }
    }

    private void updateFragment() {
        FragmentManager fm = getSupportFragmentManager();
        graphFragment = (GraphFragment) fm.findFragmentByTag("graphFragment");
        // A fragment already attached under the tag is reused only when its mode matches;
        // otherwise a new one is created for the current mode.
        if (graphFragment == null || graphFragment.getGraphMode() != graphMode) {
            switch (graphMode) {
                case graph2d:
                    graphFragment = new Graph2DFragment();
                    break;
                case table2d:
                    graphFragment = new Table2DFragment();
                    break;
                case graph3d:
                    graphFragment = new Graph3DFragment();
                    break;
                case table3d:
                    graphFragment = new Table3DFragment();
                    break;
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.graphFragment, graphFragment, "graphFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            // commitNow attaches the fragment at once, so getTitle below and later calls such as
            // getEditorState reach a fragment that is already added.
            ft.commitNow();
        }

        setTitle(graphFragment.getTitle());
    }

    public static void loadHistory(BaseActivity activity, GraphDataSource expr,
            String graphStateFileName, int workspace) {
        boolean stateFound = true;
        FileInputStream is = null;
        try {
            String name = graphStateFileName;
            // Workspaces 0 and 1 share the base file name, and higher ones append their number, so
            // a base name of graph with workspace 3 reads graph3.
            if (workspace > 1) {
                name += workspace;
            }
            is = activity.openFileInput(name);

            BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            // Only the first line of the file is read; the whole saved state is expected on it.
            String s = r.readLine();
            expr.load(s);
        } catch (FileNotFoundException ignore) {
            stateFound = false;
            expr.getItems().clear();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        } finally {
            BaseActivity.closeQuietly(is);
        }

        // open the expressions passed in the intent's URI
        Intent intent = activity.getIntent();
        Uri data = intent.getData();
        if (data != null) {
            Log.i(TAG, data.toString());
            String uriMode = data.getLastPathSegment();
            // Only links whose last path segment is graph or table are acted on.
            if ("graph".equals(uriMode) || "table".equals(uriMode)) {
                if (stateFound) {
                    // When saved state exists, the link is passed to ensureOpenUriFragment and its
                    // rows are not added here.
                    activity.ensureOpenUriFragment();
                } else {
                    activity.handleIntent(expr, intent, data, true);
                }
            }
        }
        // keep the selection in range
        if (expr.getSelection() < 0 || expr.getSelection() >= expr.size()) {
            // An empty list also resets the selection to 0, since any selection is then at least
            // the size.
            expr.setSelection(0);
        }
    }

    @Override
    public EditorState getEditorState() {
        return graphFragment.getEditorState();
    }

    @Override
    public void onInputAction() {
        graphFragment.onInputAction();
    }

    @Override
    public boolean handleIntent(Expression expr, Intent intent, Uri uri, boolean force) {
        if (uri == null) {
            return false;
        }

        // The mode text joins the path's last segment with the mode parameter, so a link ending in
        // graph with mode=3d yields graph3d.
        String newMode = uri.getLastPathSegment() + uri.getQueryParameter("mode");
        Log.i(TAG, "newMode: " + newMode);
        setGraphMode(newMode);

        if (force) {
            // A forced open clears the list first and disables the first remaining row, if there
            // is one, so the link's rows take over the view.
            expr.reset(false);
            if (expr.size() > 0) {
                expr.setEnabled(0, false);
            }
        }

        // add the expressions passed as "g" parameters
        List<String> parameters = uri.getQueryParameters("g");
        EditorState editorState = getEditorState();
        // Extra rows beyond the editor's limit are dropped, so 5 g parameters with a limit of 3
        // add only the first three.
        int count = Math.min(parameters.size(), editorState.getMaxCount());
        for (int i = 0; i < count; i++) {
            String s = parameters.get(i);

            try {
                // Rows that fail to parse are skipped and the rest are still added.
                expr.add(expr.size(), s);
            } catch (JSONException ignore) {
            }
        }
        // The bulk flag is on only while refresh runs over all the added rows.
        editorState.setBulkUpdate(true);
        editorState.refresh();
        editorState.setBulkUpdate(false);

        // Clearing the data keeps the same link from being applied again later.
        intent.setData(null);

        // Reports whether any expression is left to show.
        return expr.size() > 0;
    }

    @Override
    protected void restoreState(SharedPreferences prefs) {
        super.restoreState(prefs);

        if (PreferenceUtils.isServicesEnabled()) {
            AppServices.init(this);
        }

    }

    @Override
    protected void saveState(SharedPreferences prefs) {
        super.saveState(prefs);

        SharedPreferences.Editor editor = prefs.edit();
        // always "graph" or "table"
        editor.putString("lastActivity", graphMode.name().substring(0, 5));
        // onCreate reads this full name back as the default mode.
        editor.putString("lastGraphMode", graphMode.name());
        editor.apply();
    }

    public EditText getInputView() {
        return expressionText;
    }

    @Override
    public GraphDataSource getExpression() {
        return graphFragment.getExpression();
    }

    public InputHelper getInputHelper() {
        return expressionInput;
    }

    public HistoryPanel getHistoryPanel() {
        return historyPanel;
    }

    // Workspace 0 holds what a link opened; it is never saved.
    public boolean isReadOnly() {
        return workspace == 0;
    }

    // With the drawer, the modes are chosen there.
    public boolean shouldHideModeMenu() {
        return navigationView != null;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(navigationView);
    }

    public void setFullscreenMode(boolean visible) {
        // Passing true hides the toolbar, bottom sheet, input row and add button, and false shows
        // them again.
        toolbar.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (bottomSheet != null) {
            if (visible) {
                bottomSheet.hide();
            } else {
                bottomSheet.show();
            }
        }
        View inputLayout = findViewById(R.id.inputLayout);
        if (inputLayout != null) {
            inputLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (fabAdd != null) {
            fabAdd.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    public void setGraphMode(String mode) {
        // The current mode goes in as the first argument, the same place onCreate passes the saved
        // default.
        graphMode = GraphFragment.GraphMode.parse(graphMode.name(), mode);
        updateFragment();
    }

    @Override
    public void setCurrentPage(int page) {
        // Selecting the page already open does nothing.
        if (page != workspace) {
            // A fragment not yet added neither saves nor loads, but the new workspace number is
            // still recorded.
            if (graphFragment.isAdded()) {
                // Workspace 0 is never saved, matching isReadOnly.
                if (workspace > 0) {
                    graphFragment.saveWorkspace(workspace);
                }
                graphFragment.loadWorkspace(page);
            }
            workspace = page;

            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Large screens get the layout with a navigation drawer and set it up below; on other
        // screens navigationView stays unset, so shouldHideModeMenu is false there.
        if (DisplayUtils.isLargeScreen(this)) {
            setContentView(R.layout.graph_drawer);
        } else {
            setContentView(R.layout.graph_content);
        }

        toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        if (DisplayUtils.isLargeScreen(this)) {
            initDrawer();
        }

        Intent intent = getIntent();
        SharedPreferences prefs = AppPrefs.get(this);
        // The mode falls back in turn to the last saved mode or graph2d, then the intent's mode
        // extra, then the link.
        String defaultGraphMode = prefs.getString("lastGraphMode", "graph2d");
        graphMode = GraphFragment.GraphMode.parse(defaultGraphMode, intent.getStringExtra("mode"));
        // A link opens in the mode handleIntent reads from it, so its rows go to that mode's items.
        Uri link = intent.getData();
        if (link != null) {
            graphMode = GraphFragment.GraphMode.parse(graphMode.name(), link.getLastPathSegment() + link.getQueryParameter("mode"));
        }

        expressionText = findViewById(R.id.exprText);

        // Input is capped at the configured maximum length and also passed through
        // ExpressionFilter.
        InputFilter[] inputFilters = new InputFilter[]{new InputFilter.LengthFilter(PreferenceUtils.getMaxExpressionLength()), new ExpressionFilter()};
        expressionInput = new InputHelper(expressionText, inputFilters);

        // Must run after graphMode is set, since updateFragment switches on it, and before
        // anything that calls into graphFragment.
        updateFragment();

        initDeleteButton();

        initWorkspaceSwitch();

        fabAdd = findViewById(R.id.fabAdd);

        fabAdd.setOnClickListener(view -> onAddClicked(this, view));

        adContainer = AdUtils.getAdContainer(findViewById(R.id.graphLayout));
        adContainer.onCreate();
    }

    @Override
    public void onDestroy() {
        if (adContainer != null) {
            adContainer.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String intentGraphMode = intent.getStringExtra("mode");
        // Only an intent with a mode extra changes the screen and replaces the stored intent; any
        // other new intent is ignored.
        if (intentGraphMode != null) {
            setGraphMode(intentGraphMode);
            setIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        if (adContainer != null) {
            adContainer.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adContainer != null) {
            adContainer.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    if (adContainer != null) {
        AppState.adStatus = 1;
        adContainer.onStart();
    }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (graphFragment != null) {
            graphFragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The fragment takes the sheet's line over its graph view, not the sheet's place.
        graphFragment.onBottomLineChanged(bottomSheet.getBottomLine(findViewById(R.id.graphView)), 0);
    }
}
