/*
 * Mutable holder for graph display settings: axis labels, title, per-axis scale modes and default
 * strings, tick spacing and count, origin, and several flags. It can also hold a SharedPreferences
 * reference. Methods taking t3d choose between the shared table mode and default when t3d is true
 * and the separate x and y values when false, so a 3D table uses one mode for both axes. The
 * needsUpdate methods combine the locked flag with whether the chosen mode is anything other than
 * fixed. Nothing here reads or writes the stored preferences or sets the changed flag by itself.
 */
package us.evveno.android.graph;

import android.content.SharedPreferences;

class GraphSettings {
	private String xLabel, yLabel, zLabel;
	private String titleText;
	/**
	 * Axis and table defaults are kept as unparsed strings, all starting at "1".
	 */
	private String xDefault = "1", yDefault = "1", tableDefault = "1";
	private ScaleMode xMode = ScaleMode.standard;
	private ScaleMode yMode = ScaleMode.standard;
	private ScaleMode tableMode = ScaleMode.standard;
	/**
	 * Only autoScale is initialised to true here; showLabels starts false.
	 */
	private boolean showLabels, autoScale = true;
	private boolean locked, trace;
	private boolean showAxes = true;
	private String origin = "0";
	private String tickSpacing = "0.1", tickCount = "10";
	private boolean changed;
	private SharedPreferences prefs;
	
	/**
	 * Package-visible counts with no accessors; they start at zero until other code assigns them.
	 */
	int columnCount;
	int pointCount;
	int rowCount;

	GraphSettings() {
	}

	boolean isShowLabels() {
		return showLabels;
	}

	boolean isAutoScale() {
		return autoScale;
	}

	void setTableDefault(String tableDefault) {
		this.tableDefault = tableDefault;
	}

	void setXDefault(String xDefault) {
		this.xDefault = xDefault;
	}

	void setYDefault(String yDefault) {
		this.yDefault = yDefault;
	}

	void setTickCount(String tickCount) {
		this.tickCount = tickCount;
	}

	void setOrigin(String origin) {
		this.origin = origin;
	}

	void setTickSpacing(String tickSpacing) {
		this.tickSpacing = tickSpacing;
	}

	void setChanged(boolean changed) {
		this.changed = changed;
	}

	void setTrace(boolean trace) {
		this.trace = trace;
	}

	void setLocked(boolean locked) {
		this.locked = locked;
	}

	void setYLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	void setXLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	void setZLabel(String zLabel) {
		this.zLabel = zLabel;
	}

	void setPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	void setTableMode(ScaleMode tableMode) {
		if (this.tableMode != tableMode) {
			this.tableMode = tableMode;
		}
	}

	void setXMode(ScaleMode xMode) {
		if (this.xMode != xMode) {
			this.xMode = xMode;
		}
	}

	void setYMode(ScaleMode yMode) {
		if (this.yMode != yMode) {
			this.yMode = yMode;
		}
	}

	void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	/**
	 * Example: unlocked, t3d false, xMode fixed, yMode standard gives isFreeX false and isFreeY
	 * true, so the result is true. Once locked is set, the result is false whatever the modes are.
	 */
	boolean needsUpdate(boolean t3d) {
		return !locked && (isFreeX(t3d) || isFreeY(t3d));
	}

	boolean needsUpdateX(boolean t3d) {
		return !locked && isFreeX(t3d);
	}

	boolean needsUpdateY(boolean t3d) {
		return !locked && isFreeY(t3d);
	}

	/**
	 * With t3d true both defaultX and defaultY return the same tableDefault string.
	 */
	String defaultX(boolean t3d) {
		return t3d ? tableDefault : xDefault;
	}

	String defaultY(boolean t3d) {
		return t3d ? tableDefault : yDefault;
	}

	/**
	 * Log scale is tested on the mode picked for t3d, so in 3D one table mode decides both axes.
	 */
	boolean isLogX(boolean t3d) {
		return (t3d ? tableMode : xMode) == ScaleMode.logarithmic;
	}

	boolean isLogY(boolean t3d) {
		return (t3d ? tableMode : yMode) == ScaleMode.logarithmic;
	}

	ScaleMode pickX(boolean t3d) {
		return t3d ? tableMode : xMode;
	}

	ScaleMode pickY(boolean t3d) {
		return t3d ? tableMode : yMode;
	}

	String getTickCount() {
		return tickCount;
	}

	String getOrigin() {
		return origin;
	}

	String getTickSpacing() {
		return tickSpacing;
	}

	String getYLabel() {
		return yLabel;
	}

	String getTitleText() {
		return titleText;
	}

	String getXLabel() {
		return xLabel;
	}

	String getZLabel() {
		return zLabel;
	}

	SharedPreferences getPrefs() {
		return prefs;
	}

	ScaleMode getTableMode() {
		return tableMode;
	}

	ScaleMode getXMode() {
		return xMode;
	}

	ScaleMode getYMode() {
		return yMode;
	}

	/**
	 * Free means any mode except fixed, so standard and logarithmic both count as free; isLogX and
	 * isFreeX can be true together.
	 */
	boolean isFreeX(boolean t3d) {
		return (t3d ? tableMode : xMode) != ScaleMode.fixed;
	}

	boolean isFreeY(boolean t3d) {
		return (t3d ? tableMode : yMode) != ScaleMode.fixed;
	}

	boolean isChanged() {
		return changed;
	}

	boolean isTrace() {
		return trace;
	}

	boolean isLocked() {
		return locked;
	}

	boolean isShowAxes() {
		return showAxes;
	}
}
