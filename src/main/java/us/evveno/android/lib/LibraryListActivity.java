/*
 * Hosts the library list fragment in R.id.titles, handing it the launch intent's extras as
 * arguments, and opens an empty editor for the intent's group when the add button is clicked.
 */
package us.evveno.android.lib;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import us.evveno.android.common.R;

public class LibraryListActivity extends LibraryBaseActivity implements View.OnClickListener {
    public LibraryListFragment listFragment;

    @Override
    public void onClick(View view) {
        // The group comes from the launching intent and is 0 when absent.
        openEditor(getIntent().getIntExtra("group", 0), -1, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_list);

        setTitle(R.string.library_name);
        setToolbar((Toolbar) findViewById(R.id.app_toolbar));

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment, so it is added only on first
        // creation and looked up otherwise, which keeps a single copy.
        if (savedInstanceState == null) {
            listFragment = new LibraryListFragment();
            Bundle extras = getIntent().getExtras();
            Bundle args = new Bundle(extras);
            listFragment.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.titles, listFragment);
            ft.commit();
        } else {
            listFragment = (LibraryListFragment) fm.findFragmentById(R.id.titles);
        }
        findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu items are added only while the list is neither searching nor editing; listFragment
        // must already be set by onCreate.
        if (!listFragment.isSearching && !listFragment.isEditing) {
            addMenu(menu);
        }
        return true;
    }
}
