// Stand-in for the analytics and crash-reporting service, which can't be had here.
package us.evveno.android.services;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Records events and logged errors in memory. */
public class Analytics {

    public final List<String> events = new ArrayList<>();

    public void trackEvent(String category, String action, String label) {
        events.add(category + "/" + action + "/" + label);
    }

    public void logError(String tag, String where, Throwable t) {
        events.add("error/" + tag + "/" + where);
        Log.e(tag, where, t);
    }
}
