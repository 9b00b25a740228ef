/*
 * Names the Preferences view used for graph settings; every read goes straight to the workspace's
 * SharedPreferences.
 */
package common;

import android.content.SharedPreferences;

import cb.Preferences;

/** The preferences a graph view applies. */
public class GraphConfig extends Preferences {

    public GraphConfig(SharedPreferences prefs) {
        super(prefs);
    }
}
