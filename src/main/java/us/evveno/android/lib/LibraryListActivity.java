package us.evveno.android.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import us.evveno.android.common.R;

public class LibraryListActivity extends ToolbarActivity {
    public LibraryListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_list);

        setTitle(R.string.library_name);
        setToolbar((Toolbar) findViewById(R.id.app_toolbar));

        FragmentManager fm = g();
        // Create the fragment only on first creation. After recreation the restored fragment is
        // looked up by its container id instead, so no duplicate is added.
        if (savedInstanceState == null) {
            listFragment = new LibraryListFragment();
            Bundle extras = getIntent().getExtras();
            Bundle args = new Bundle(extras);
            listFragment.g(args);
            FragmentTransaction ft = fm.a();
            ft.a(R.id.titles, listFragment);
            ft.c();
        } else {
            listFragment = (LibraryListFragment) fm.a(R.id.titles);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is suppressed while the list is searching or editing.
        if (!listFragment.isSearching && !listFragment.isEditing) {
            addMenu(menu);
        }
        return true;
    }
}
