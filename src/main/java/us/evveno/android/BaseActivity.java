/*
 * Base for the app's editor activities: it wires the navigation drawer, the on-screen keyboard
 * with its bottom sheet, and the workspace switcher found in the layout, and keeps their state in
 * shared preferences. The init methods look up views by id, and later callbacks mostly check the
 * resulting fields for null, so a layout without a given view skips that feature. onStart migrates
 * and restores preferences before super.onStart, and onPause saves them, so the workspace, the
 * drawer-open flag and the keyboard state carry over between runs. Static helpers route a launch
 * URI to an activity and size spacer views to the system bars.
 */
package us.evveno.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewGroupCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import app.handlers.KeyboardPanelController;

import editor.EditorState;
import history.Expression;

import cb.AppPrefs;
import util.AppState;
import util.BuildFlags;
import util.Log2;
import common.NavigationItemListener;
import common.OpenUriDialogFragment;
import util.PreferenceUtils;

import com.google.android.material.navigation.NavigationView;

import bottomsheet.BottomSheetController;

import java.io.Closeable;
import java.io.IOException;

import us.evveno.android.ads.AdUtils;
import us.evveno.android.calc.edu.R;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.reward.RewardActivity;
import us.evveno.android.util.ShareContentProvider;
import us.evveno.android.view.KeyboardSwitchView;
import us.evveno.android.view.WorkspaceSwitchView;

/**
 * Implements the retry, workspace-change and bottom-sheet listener interfaces so the dialogs and
 * views it creates can call back into it; subclasses supply the editor state, the expression and
 * the input action.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements ErrorDialogFragment.RetryListener,
        WorkspaceSwitchView.Listener, BottomSheetController.Listener {

    /**
     * Null until initDrawer runs; the configuration, post-create and options-item callbacks check
     * it before use.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Captured in onCreateOptionsMenu so the inflated menu can be reached later.
     */
    protected Menu optionsMenu;

    /**
     * Set only by initKeyboard when the layout has the keyboard view; restoreState and saveState
     * skip it while it is null.
     */
    protected KeyboardPanelController keyboard;
    private WorkspaceSwitchView workspaceSwitchView;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    BottomSheetController bottomSheet;
    /**
     * One-based index of the current workspace; restoreState keeps it at least 1 and at most the
     * allowed count, and saveState writes it only when it is positive.
     */
    protected int workspace;
    Toolbar toolbar;

    /**
     * Takes the URI's last path segment when a URI is given, otherwise the stored lastActivity
     * value, which defaults to calc. Segments starting with graph or table open GraphActivity;
     * calc, null or anything else opens CalcActivity. For example, a URI ending in table2 opens
     * GraphActivity with that URI as its data.
     */
    public static void openLastActivity(SharedPreferences prefs, Context context, Uri uri) {
        String last;
        if (uri != null) {
            last = uri.getLastPathSegment();
        } else {
            last = prefs.getString("lastActivity", "calc");
        }
        Intent i;
        if (last == null || "calc".equals(last)) {
            i = new Intent(context, CalcActivity.class);
        } else if (last.startsWith("graph")) {
            i = new Intent(context, GraphActivity.class);
        } else if (last.startsWith("table")) {
            i = new Intent(context, GraphActivity.class);
        } else {
            i = new Intent(context, CalcActivity.class);
        }
        if (uri != null) {
            i.setData(uri);
        }
        // With CLEAR_TOP, an instance of the target already in the task is brought forward and the
        // activities above it are closed, instead of stacking another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Static forwarders that take the activity explicitly; the click lambdas in initDeleteButton
     * and onPrepareOptionsMenu call them.
     */
    public static void onInputClick(BaseActivity activity, View v) {
        activity.onInputAction();
    }

    public static void onUpgradeClick(BaseActivity activity, View v) {
        UpgradeActivity.launchUpgrade(activity);
        // The drawer is closed here because this handler is bound to the no-ads entry inside the
        // navigation drawer.
        activity.drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Sets the spacer's height to the top status-bar inset, so a 24 px status bar gives a 24 px
     * tall view. The layout params must be MarginLayoutParams or the cast throws. Returning
     * CONSUMED stops these insets from being dispatched further below this view.
     */
    public static WindowInsetsCompat applyStatusBarInset(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.height = insets.top;
        v.setLayoutParams(lp);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Same as the status-bar helper, but uses the bottom navigation-bar inset, so the spacer
     * matches the navigation bar's height.
     */
    public static WindowInsetsCompat applyNavBarInset(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.height = insets.bottom;
        v.setLayoutParams(lp);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Long-pressing delete runs the retry hook; returning true marks the long click as handled, so
     * no ordinary click follows it.
     */
    public static boolean onDeleteLongClick(BaseActivity activity, View v) {
        activity.onRetry();
        return true;
    }

    public abstract EditorState getEditorState();

    public KeyboardPanelController getKeyboard() {
        return keyboard;
    }

    /**
     * Does nothing here, so the error dialog's retry button and the delete long-press have no
     * effect unless a subclass overrides this method.
     */
    @Override
    public void onRetry() {
    }

    /**
     * Closes the resource if there is one, and logs an IOException instead of throwing it, so
     * callers need no nested try around the close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.e("BaseActivity", e.getMessage(), e);
        }
    }

    /**
     * Users who are not premium, or who are restricted, always get 3 workspaces. Otherwise the
     * count is parsed from a string preference, and a value that cannot be parsed is caught and
     * logged, leaving 3.
     */
    public int getWorkspaceCount(SharedPreferences prefs) {
        int workspaceCount = 3;
        if (PreferenceUtils.isPremium() && !AppState.restricted) {
            try {
                workspaceCount = Integer.parseInt(prefs.getString("workspaceCount", "3"));
            } catch (Exception e) {
                Log.e("BaseActivity", e.getMessage(), e);
            }
        }
        return workspaceCount;
    }

    public int getWorkspace() {
        return workspace;
    }

    public WorkspaceSwitchView getWorkspaceSwitchView() {
        return workspaceSwitchView;
    }

    /**
     * A tap forwards to onInputAction and a long press to onRetry; a layout without the delete
     * button is skipped.
     */
    void initDeleteButton() {
        View b = findViewById(R.id.buttonDelete);
        if (b != null) {
            b.setOnClickListener(v -> onInputClick(this, v));
            b.setOnLongClickListener(v -> onDeleteLongClick(this, v));
        }
    }

    /**
     * Needs the content view in place, because the status-bar spacer, the drawer layout and the
     * left drawer are used without null checks.
     */
    void initDrawer() {
        View statusBarInset = findViewById(R.id.statusBarInset);
        // Makes inset dispatch from the root view behave the same across API levels, so the
        // listener below receives the status-bar insets.
        ViewGroupCompat.installCompatInsetsDispatch(statusBarInset.getRootView());
        ViewCompat.setOnApplyWindowInsetsListener(statusBarInset, BaseActivity::applyStatusBarInset);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.left_drawer);
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this, drawerLayout));

        // The two zero arguments are the resource ids of the open and close content descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilding the menu on both open and close lets onPrepareOptionsMenu hide Help
                // only while the drawer is open.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                supportInvalidateOptionsMenu();
                // Once the drawer has been opened, the flag is cleared, so saveState stores false
                // and restoreState no longer opens the drawer on start.
                AppState.openLeftDrawer = false;
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the home button as the drawer indicator; drawerToggle handles its clicks in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public abstract void onInputAction();

    /**
     * Builds the keyboard controller over the configured panel resources, selects the first panel,
     * and binds it to the input field and the editor state, so getEditorState must already return
     * a usable value. The bottom sheet then hosts the keyboard and reports to this activity.
     * Without a keyboard view nothing happens, and keyboard and bottomSheet stay null.
     */
    public void initKeyboard(EditText input) {
        KeyboardView keyboardView = findViewById(R.id.keyboard_main);
        if (keyboardView != null) {
            // AppState.keyboardPanels is filled in onCreate, so this must run after
            // BaseActivity.onCreate.
            keyboard = new KeyboardPanelController(keyboardView, AppState.keyboardPanels);
            keyboard.selectPanel(0);

            keyboard.bind(this, input, getEditorState());

            View bottomSheetView = findViewById(R.id.bottomSheet);
            KeyboardSwitchView keyboardSwitchView = findViewById(R.id.keyboardSwitchView);
            bottomSheet = new BottomSheetController(bottomSheetView, keyboardSwitchView);
            bottomSheet.setKeyboardController(keyboard);
            bottomSheet.setListener(this);

            View navBarInsetView = findViewById(R.id.navBarInset);
            ViewCompat.setOnApplyWindowInsetsListener(navBarInsetView, BaseActivity::applyNavBarInset);
            bottomSheet.setNavBarInset(navBarInsetView);

            // The callback is registered with this activity as lifecycle owner, so it is removed
            // when the activity is destroyed.
            getOnBackPressedDispatcher().addCallback(this, bottomSheet.getBackCallback());
        }
    }

    void initWorkspaceSwitch() {
        workspaceSwitchView = findViewById(R.id.workspaceSwitchView);
        if (workspaceSwitchView != null) {
            workspaceSwitchView.setWorkspaceChangeListener(this);
        }
    }

    public abstract Expression getExpression();

    public abstract boolean handleIntent(Expression expression, Intent intent, Uri data, boolean fromIntent);

    /**
     * Restores the keyboard, workspace and drawer state that saveState writes.
     */
    protected void restoreState(SharedPreferences prefs) {
        if (keyboard != null) {
            keyboard.restore(this, prefs);
        }

        // A missing value, or a stored value below 1, becomes 1. When a switcher exists, the value
        // is then capped at the allowed count: a stored 5 with 3 allowed workspaces selects
        // workspace 3.
        workspace = Math.max(prefs.getInt("workspace", 1), 1);
        if (workspaceSwitchView != null) {
            int maxWorkspaces = getWorkspaceCount(prefs);
            if (workspace > maxWorkspaces) {
                workspace = maxWorkspaces;
            }
            workspaceSwitchView.setMaxWorkspaces(maxWorkspaces);
            workspaceSwitchView.setSelected(workspace);
        }

        // Defaults to true, so the drawer opens on every start until it has been opened once and
        // the cleared flag is saved.
        boolean openLeftDrawer = prefs.getBoolean("openLeftDrawer", true);
        AppState.openLeftDrawer = openLeftDrawer;
        if (openLeftDrawer && drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * apply writes the changes asynchronously, so the onPause call that triggers this save does
     * not wait on disk.
     */
    protected void saveState(SharedPreferences prefs) {
        SharedPreferences.Editor e = prefs.edit();

        e.putInt("version", AppState.version);
        e.putBoolean("openLeftDrawer", AppState.openLeftDrawer);
        if (workspace > 0) {
            e.putInt("workspace", workspace);
        }

        if (keyboard != null) {
            keyboard.save(this, e);
        }

        e.apply();
    }

    /**
     * The dialog is looked up by tag first, so repeated calls, including calls after the fragment
     * manager restores the dialog, show only one open-URI dialog.
     */
    void ensureOpenUriFragment() {
        FragmentManager fm = getSupportFragmentManager();
        OpenUriDialogFragment openUriDialogFragment = (OpenUriDialogFragment) fm.findFragmentByTag("open_uri");
        if (openUriDialogFragment == null) {
            openUriDialogFragment = new OpenUriDialogFragment();
            openUriDialogFragment.show(fm, "open_uri");
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; normal back handling runs only when the drawer is
        // closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its indicator for the new configuration.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log2.debug("BaseActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // If the shared app state is not initialized, the app is restarted and this instance is
        // finished. finish only schedules the close, so the resource loading below still runs.
        if (!AppState.initialized) {
            Log2.debug("BaseActivity", "Restarting...");
            AppState.restart(this);
            finish();
        }

        AppState.loadResources(getResources());

        // Default panel list; index 0, kbd_panels, is the panel that initKeyboard selects first.
        if (AppState.keyboardPanels == null) {
            AppState.keyboardPanels = new int[]{R.xml.kbd_panels, R.xml.kbd_latin, R.xml.kbd_greek};
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the toolbar's overflow menu, closing an open drawer first.
        // Without a toolbar, the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && toolbar != null) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
            if (!toolbar.isOverflowMenuShowing()) {
                toolbar.showOverflowMenu();
            } else {
                toolbar.hideOverflowMenu();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button, to open or close the drawer, before any menu id is
        // checked.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Items that set i are started below with CLEAR_TOP; rate and share return directly, and
        // unmatched ids go to the superclass.
        Intent i = null;
        int id = item.getItemId();
        if (id == R.id.menuHelp) {
            i = new Intent(this, HelpActivity.class);

        } else if (id == R.id.menuFeedback) {
            i = new Intent(this, FeedbackActivity.class);
            i.putExtra("us.evveno.android.feedback.extra.EXPRESSION", getExpression().getText());
            FeedbackActivity.launch(this);

        } else if (id == R.id.menuRate) {
            RateAppActivity.show(this, "menu");
            return true;

        } else if (id == R.id.menuReward) {
            CommonApplication.getTracker().trackEvent("reward", "reward_menu_click", "click");
            i = new Intent(this, RewardActivity.class);

        } else if (id == R.id.menuShare) {
            // Builds a share intent for content labelled Screen with the PNG image type, and lets
            // the user pick the target app through the system chooser.
            Intent intent = ShareContentProvider.createContent("Screen", "image/png");
            startActivity(Intent.createChooser(intent, null));
            return true;

        } else if (id == R.id.menuSettings) {
            i = new Intent(this, SettingsActivity.class);
        }

        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // State is saved before super.onPause, each time the activity leaves the foreground.
        saveState(AppPrefs.of(this));
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // Brings the drawer indicator in line with the drawer's restored open state once
            // creation has finished.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onResume runs before this method, so the flag set here finishes an activity only at the
        // next resume, when onResume sees it.
        if (AppState.rateTrigger.isTriggered() || AppState.rewardTrigger.isTriggered() || AppState.upgradeTrigger.isTriggered()) {
            AppState.finishRequested = true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Help is hidden while the drawer is open; this runs again each time the drawer toggle
        // invalidates the menu.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
            MenuItem help = menu.findItem(R.id.menuHelp);
            if (help != null) {
                help.setVisible(false);
            }
        }

        // The no-ads entry is a view inside the navigation drawer, not a menu item. It is hidden
        // for ad-free users, and otherwise bound to the upgrade flow each time the menu is
        // prepared.
        View menuNoAds = navigationView != null ? navigationView.findViewById(R.id.menuNoAds) : null;
        if (menuNoAds != null) {
            if (PreferenceUtils.isAdFree()) {
                menuNoAds.setVisibility(View.GONE);
            } else {
                menuNoAds.setVisibility(View.VISIBLE);
                menuNoAds.setOnClickListener(v -> onUpgradeClick(this, v));
            }
        }

        MenuItem reward = menu.findItem(R.id.menuReward);
        if (reward != null) {
            // The reward item is shown only while rewarded ads are available.
            reward.setVisible(AdUtils.isRewardedAdsVisible());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppState.finishRequested) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Preferences are migrated and restored before super.onStart, so the views show the
        // restored state when the activity becomes visible.
        SharedPreferences prefs = AppPrefs.of(this);

        PreferenceUtils.migrate(prefs);

        restoreState(prefs);

        super.onStart();

        final AppState.Prompt ratePrompt = AppState.rateTrigger;
        // BuildFlags.alwaysPrompt forces the rating prompt, whatever the trigger's readiness or
        // the preference check.
        if ((ratePrompt.isReady() && PreferenceUtils.shouldShowRate()) || BuildFlags.alwaysPrompt) {
            ratePrompt.show(this);
        }
        us.evveno.android.license.LicenseCheckActivity.startPending(this); // a check the start flagged
    }
}
