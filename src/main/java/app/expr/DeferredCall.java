/*
 * Holds an activity and a text so that LibraryPagerActivity.processText runs with them only when
 * run() is called, not at construction.
 */
package app.expr;

import us.evveno.android.lib.LibraryPagerActivity;

public final class DeferredCall implements Runnable
{
    public final LibraryPagerActivity owner;
    public final String text;

    @Override
    public final void run()
    {
        LibraryPagerActivity.processText(owner, text);
    }

    public DeferredCall(LibraryPagerActivity owner, String text) {
        this.owner = owner;
        this.text = text;
    }
}
