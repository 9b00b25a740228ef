/*
 * An ad slot receives its screen's lifecycle callbacks, from onCreate to onDestroy.
 */
package us.evveno.android.ads;

/**
 * An ad slot of a screen, driven by the screen's lifecycle.
 */
public interface AdContainer {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();
}
