/*
 * Hosts the library lists in a ViewPager2 with tabs, a toolbar, an add button and the library
 * menu. onCreate chooses which groups the pages show from the "group" and "action" extras. It
 * passes them, with a copy of the extras, to SectionPagerAdapter and links the tabs through
 * TabLayoutMediator, whose TabSelectedListener calls configureTab for the titles. The add button
 * and processText both open an editor for a new item in the current page's group, so groups[i]
 * must stay aligned with page i.
 */
package us.evveno.android.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.expr.SectionPagerAdapter;
import app.expr.TabSelectedListener;
import us.evveno.android.common.R;

/**
 * Shows library lists as pager tabs. When started with an "action" extra, only the requested group
 * is shown and the add button and menu are restricted.
 */
public class LibraryPagerActivity extends LibraryBaseActivity implements View.OnClickListener {
    private SectionPagerAdapter pagerAdapter;
    private ViewPager2 libraryPager;
    /**
     * The group of each page by position; it is indexed with the pager's current item.
     */
    private int[] groups;
    private TabLayout tabLayout;
    private View addButton;
    /**
     * Set when an action extra is present; onCreateOptionsMenu then leaves out the library menu.
     */
    private boolean fromAction;

    @Override
    public void onClick(View view) {
        if (view == addButton) {
            // An id of -1 and a null name open an empty editor for a new item of the page's group.
            openEditor(groups[libraryPager.getCurrentItem()], -1, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_pager);

        setTitle(R.string.library_name);
        setToolbar((Toolbar) findViewById(R.id.app_toolbar));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        int index = 0;
        int group = intent.getIntExtra("group", 0);
        String action = intent.getStringExtra("action");
        if (action != null) {
            fromAction = true;
            // With an action, only the requested group is shown, as a single tab.
            groups = new int[]{group};
        } else {
            // Without an action, groups 0 and 1 are both shown, and "group" picks the starting
            // tab, so it should be 0 or 1.
            groups = new int[]{0, 1};
            // For example, group 1 starts on the second tab, functions.
            index = group;
        }

        pagerAdapter = new SectionPagerAdapter(this);
        pagerAdapter.setPageTypes(groups);
        // The adapter gets its own copy of the extras.
        pagerAdapter.setExtras(extras == null ? null : new Bundle(extras));
        libraryPager = findViewById(R.id.libraryPager);
        libraryPager.setAdapter(pagerAdapter);
        // false jumps to the starting tab without animation.
        libraryPager.setCurrentItem(index, false);
        tabLayout = findViewById(R.id.tabLayout);
        // The layout may have no tab layout; then there are no tabs and configureTab is never
        // called.
        if (tabLayout != null) {
            new TabLayoutMediator(tabLayout, libraryPager, new TabSelectedListener(this)).attach();
        }

        addButton = findViewById(R.id.add);
        boolean open = "open".equals(action);
        boolean save = "save".equals(action);
        // The add button is hidden for "open", and for group 2 unless the action is "save".
        if (open || (!save && group == 2)) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setOnClickListener(this);
        }

        AppServices.init(this);
    }

    public static void configureTab(LibraryPagerActivity activity, TabLayout.Tab tab, int position) {
        tab.setText(activity.pagerAdapter.getPageTitle(position));
    }

    /** Opens the editor of a new item of the shown group, named text. */
    public static void processText(LibraryPagerActivity activity, String text) {
        activity.openEditor(activity.groups[activity.libraryPager.getCurrentItem()], -1, text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is added only when not started for an action.
        if (!fromAction) {
            addMenu(menu);
        }
        // true keeps the menu shown even when it holds only what super added.
        return true;
    }
}
