package app.expr;

import android.view.MenuItem;

import us.evveno.android.lib.MenuFragment;

public final class MenuItemHandler implements MenuItem.OnMenuItemClickListener {
    public final MenuFragment host;

    public MenuItemHandler(MenuFragment host) {
        this.host = host;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return MenuFragment.handleMenuItemClick(this.host, menuItem);
    }
}
