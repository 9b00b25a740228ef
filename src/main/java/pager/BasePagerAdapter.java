/*
 * Bridges ViewPager2's getItemCount to an abstract getCount, so a subclass supplies the page count
 * and its fragments while FragmentStateAdapter keeps their state.
 */
package pager;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/** A ViewPager2 adapter of fragments whose subclasses give the page count as getCount. */
public abstract class BasePagerAdapter extends FragmentStateAdapter {

    public BasePagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    public abstract int getCount();

    @Override
    public int getItemCount() {
        return getCount();
    }
}
