/*
 * Provides the options menu and content view for the two-dimensional graph screen.
 * onCreateOptionsMenu adds the 2D items before the base fragment handles the menu.
 * onPrepareOptionsMenu restores the check marks of the point submenu from workspace preferences,
 * and onOptionsItemSelected writes the same preference keys back when a toggle changes, so the two
 * stay in step. Other items open dialogs on the Graph2DView, launch the graph settings screen or
 * switch the activity to 3D mode, and any unmatched item falls through to the base class.
 */
package us.evveno.android.graph;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cb.AppPrefs;
import us.evveno.android.SettingsActivity;
import us.evveno.android.calc.edu.R;

public class Graph2DFragment extends GraphFragment {
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_graph2d, menu);

        // Both items sit in the action bar only when there is space; otherwise they move to the
        // overflow menu.
        menu.findItem(R.id.menuGraphPoints).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.menuGraph3D).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Called last, so the base class sees a menu that already holds the 2D items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.graph2d_view, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ///
        /// Graph menu
        ///
        int menuItemId = item.getItemId();

        // Each point toggle flips the current check state, pushes it into the view's GraphSettings
        // and stores it under the key onPrepareOptionsMenu reads; for example, a checked item
        // becomes unchecked and false is saved.
        if (menuItemId == R.id.menuGraphPointsRoots) {
            GraphSettings settings = ((Graph2DView)mGraphView).getSettings();
            boolean newValue = !item.isChecked();
            settings.setAutoScale(newValue);
            item.setChecked(newValue);
            // A redraw is enough for this toggle, while the intersections toggle below reloads the
            // view instead.
            mGraphView.invalidate();
            // apply() writes the preference asynchronously, so the menu handler does not wait on
            // disk.
            SharedPreferences.Editor pw = AppPrefs.forWorkspace(activity, activity.getWorkspace()).edit();
            pw.putBoolean("showRoots", newValue);
            pw.apply();
        } else if (menuItemId == R.id.menuGraphPointsCriticals) {
            GraphSettings settings = ((Graph2DView)mGraphView).getSettings();
            boolean newValue = !item.isChecked();
            settings.setShowAxes(newValue);
            item.setChecked(newValue);
            mGraphView.invalidate();
            SharedPreferences.Editor pw = AppPrefs.forWorkspace(activity, activity.getWorkspace()).edit();
            pw.putBoolean("showCriticals", newValue);
            pw.apply();
        } else if (menuItemId == R.id.menuGraphPointsIntersections) {
            GraphSettings settings = ((Graph2DView)mGraphView).getSettings();
            boolean newValue = !item.isChecked();
            settings.setShowLabels(newValue);
            item.setChecked(newValue);
            // load() schedules the intersections of the pages already loaded.
            ((Graph2DView)mGraphView).load();
            SharedPreferences.Editor pw = AppPrefs.forWorkspace(activity, activity.getWorkspace()).edit();
            pw.putBoolean("showIntersections", newValue);
            pw.apply();
        } else if(menuItemId == R.id.menuGraphPointsList) {
            ((Graph2DView)mGraphView).showPointsList();
        } else if(menuItemId == R.id.menuGraphSetDomain) {
            ((Graph2DView)mGraphView).showDomainDialog();
        } else if (menuItemId == R.id.menuGraphMore) {
            // Opens SettingsActivity directly on SettingsFragment with the header list hidden,
            // passing the graph action and the cartesian, polar and parametric category names in
            // the fragment arguments bundle.
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.setAction("graph");
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.graph_settings);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "us.evveno.android.SettingsFragment");
            Bundle b = new Bundle();
            b.putString("action", "graph");
            b.putStringArray("categories", new String[] { "cartesian", "polar", "parametric" });
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, b);
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            activity.startActivity(intent);
        } else if (menuItemId == R.id.menuGraph3D) {
            // The mode switch is left to the activity and identified by the enum constant's name.
            activity.setGraphMode(GraphMode.graph3d.name());
        } else {
            // The base class's result is returned for unknown ids, while every branch above
            // reports the item as handled.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // A read-only workspace hides the point submenu and the 3D switch, so no check states are
        // loaded for them.
        if (activity.isReadOnly()) {
            menu.findItem(R.id.menuGraphPoints).setVisible(false);
            menu.findItem(R.id.menuGraph3D).setVisible(false);
        } else {
            SharedPreferences pw = AppPrefs.forWorkspace(activity, activity.getWorkspace());
            MenuItem graphPoints = menu.findItem(R.id.menuGraphPoints);
            if (graphPoints != null) {
                Menu m = graphPoints.getSubMenu();
                // These defaults apply when nothing has been saved yet: roots and criticals start
                // checked, intersections unchecked.
                m.findItem(R.id.menuGraphPointsRoots).setChecked(pw.getBoolean("showRoots", true));
                m.findItem(R.id.menuGraphPointsCriticals).setChecked(pw.getBoolean("showCriticals", true));
                m.findItem(R.id.menuGraphPointsIntersections).setChecked(pw.getBoolean("showIntersections", false));
            }
        }
    }
    @Override
    public String getDefaultExpression() {
        return "sin x";
    }

    @Override
    public String getHistoryName() {
        return "graph_history";
    }

    @Override
    public GraphFragment.GraphMode getType() {
        return GraphFragment.GraphMode.graph2d;
    }

    @Override
    public int getTitleResId() {
        return R.string.graph_name;
    }
}
