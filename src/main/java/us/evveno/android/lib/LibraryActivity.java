package us.evveno.android.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import us.evveno.android.common.R;
import us.evveno.android.util.AppUtils;

/**
 * Shows library lists as pager tabs. When started with an "action" extra, only the requested group
 * is shown and the add button and menu are restricted.
 */
public class LibraryActivity extends ToolbarActivity implements View.OnClickListener {
    private LibraryPagerAdapter pagerAdapter;
    private ViewPager libraryPager;
    private TabLayout tabLayout;
    private View addButton;
    private boolean fromAction;

    @Override
    public void onClick(View view) {
        if (view == addButton) {
            // Null until the pager has created the current page.
            LibraryListFragment libFrag = pagerAdapter.getCurrentFragment();
            if (libFrag != null) {
                libFrag.selectItem(-1, -1);
            }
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
        int[] groups;
        int group = intent.getIntExtra("group", 0);
        // getExtras is dereferenced without a check, so the launching intent must carry extras.
        String action = extras.getString("action");
        if (action != null) {
            fromAction = true;
            // With an action, only the requested group is shown, as a single tab.
            groups = new int[]{group};
        } else {
            // Without an action, groups 0 and 1 are both shown, and "group" picks the starting
            // tab, so it should be 0 or 1.
            groups = new int[]{0, 1};
            index = group;
        }

        FragmentManager fm = g();
        pagerAdapter = new LibraryPagerAdapter(fm, this);
        pagerAdapter.setGroups(groups);
        // The adapter gets its own copy of the extras.
        Bundle args = new Bundle(extras);
        pagerAdapter.setExtras(args);
        libraryPager = (ViewPager) findViewById(R.id.libraryPager);
        libraryPager.setAdapter(pagerAdapter);
        libraryPager.setCurrentItem(index);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(libraryPager);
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

        AppUtils.init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is added only when not started for an action.
        if (!fromAction) {
            addMenu(menu);
        }
        return true;
    }
}
