package us.evveno.android.graph;

/**
 * What TableView holds as its graph selection listener; it calls nothing on it.
 */
public interface GraphSelectionListener {
}
