package app.expr;

import us.evveno.android.lib.LibraryController;

/**
 * Captures owner and text so processText can run later through Runnable.run.
 */
public final class DeferredCall implements Runnable
{
    public final LibraryController owner;
    public final String text;

    @Override
    public final void run()
    {
        LibraryController.processText(owner, text);
    }

    public DeferredCall(LibraryController owner, String text) {
        this.owner = owner;
        this.text = text;
    }
}
