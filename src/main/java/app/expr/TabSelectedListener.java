/*
 * Supplies the tab setup for a TabLayoutMediator: for each tab it calls
 * LibraryPagerActivity.configureTab with the stored activity, the tab and the tab's position.
 */
package app.expr;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import us.evveno.android.lib.LibraryPagerActivity;

public final class TabSelectedListener implements TabLayoutMediator.TabConfigurationStrategy
{
    public final LibraryPagerActivity activity;

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        LibraryPagerActivity.configureTab(this.activity, tab, position);
    }

    public TabSelectedListener(LibraryPagerActivity activity) {
        this.activity = activity;
    }
}
