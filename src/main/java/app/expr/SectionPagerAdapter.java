/*
 * Pager adapter that builds one LibraryListFragment per entry in pageTypes, by default 0, 1 and 2.
 * Each fragment gets a copy of the optional extras plus a "group" argument set to its page type,
 * and the same type picks the page title.
 */
package app.expr;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import pager.BasePagerAdapter;
import us.evveno.android.common.R;
import us.evveno.android.lib.LibraryListFragment;

public class SectionPagerAdapter extends BasePagerAdapter {

    private final Context context;
    private Bundle extras;
    private int[] pageTypes;

    public SectionPagerAdapter(FragmentActivity fm) {
        super(fm);
        context = fm;
        // Position maps to group through this array; setPageTypes can reorder or shorten it, e.g.
        // {2, 0} shows expressions then constants.
        pageTypes = new int[]{0, 1, 2};
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = new LibraryListFragment();
        Bundle args = new Bundle();
        if (extras != null)
            args.putAll(extras);
        args.putInt("group", pageTypes[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageTypes.length;
    }

    public CharSequence getPageTitle(int position) {
        switch (pageTypes[position]) {
            case 0:
                return context.getString(R.string.library_constants);
            case 1:
                return context.getString(R.string.library_functions);
            case 2:
                return context.getString(R.string.library_expressions);
            default:
                return "";
        }
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setPageTypes(int[] pageTypes) {
        this.pageTypes = pageTypes;
    }
}
