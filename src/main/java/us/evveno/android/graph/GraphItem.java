/*
 * Holds the editable state of one graph entry as a history item. That state is its text, a fixed
 * index, a selection flag, a hint, two sets of range start, end and step strings, a precision, a
 * type, an extra line, and parallel argument and value lists. The three-argument constructor
 * builds a sibling entry that inherits a parent's ranges, precision, type, line and lists. It gets
 * its own text and index and starts unselected with no hint. Everything else is plain get and set
 * access with no validation, so any string, including null, is stored as given.
 */
package us.evveno.android.graph;

import java.util.List;

import history.HistoryItem;

public class GraphItem implements HistoryItem {

	private String text;
	/**
	 * The index is the only final field; it is fixed at construction and no setter changes it.
	 */
	private final int index;
	private boolean selected;
	private String hint;
	private String rangeStart;
	private String rangeEnd;
	private String rangeStep;
	private String rangeStart1;
	private String rangeEnd1;
	private String rangeStep1;
	private int precision;
	private String type;
	private String line1;
	/**
	 * Raw lists; TableCellEditor casts their elements to String and keeps args and values padded
	 * to matching positions.
	 */
	private List args;
	private List values;
	
	public GraphItem(String text, int index) {
		this.text = text;
		this.index = index;
	}
	
	/**
	 * The parent's args and values are assigned by reference, not copied, so this item and the
	 * parent share the same List objects and an in-place edit through one is seen by the other.
	 * Selected and hint are not inherited and start false and null.
	 */
	public GraphItem(String text, int index, GraphItem parent) {
		this.text = text;
		this.index = index;
		this.rangeStart = parent.rangeStart;
		this.rangeEnd = parent.rangeEnd;
		this.rangeStep = parent.rangeStep;
		this.rangeStart1 = parent.rangeStart1;
		this.rangeEnd1 = parent.rangeEnd1;
		this.rangeStep1 = parent.rangeStep1;
		this.precision = parent.precision;
		this.type = parent.type;
		this.line1 = parent.line1;
		this.args = parent.args;
		this.values = parent.values;
	}


	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValues(List values) {
		this.values = values;
	}

	/* (non-Javadoc)
	 * @see history.HistoryItem#getKind()
	 */
	@Override
	public int getKind() {
		// Returns -1 for every graph item, whatever its type or content.
		return -1;
	}

	public List getArgs() {
		return args;
	}

	public int getIndex() {
		return index;
	}

	public String getLine1() {
		return line1;
	}

	public String getHint() {
		return hint;
	}

	public String getRangeEnd() {
		return rangeEnd;
	}

	public String getRangeEnd1() {
		return rangeEnd1;
	}

	/* (non-Javadoc)
	 * @see history.HistoryItem#getText()
	 */
	@Override
	public String getText() {
		return text;
	}

	public String getRangeStart() {
		return rangeStart;
	}

	public String getRangeStart1() {
		return rangeStart1;
	}

	public String getRangeStep() {
		return rangeStep;
	}

	public String getRangeStep1() {
		return rangeStep1;
	}
	
	public int getPrecision() {
		return precision;
	}

	public String getType() {
		return type;
	}

	public List getValues() {
		return values;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setArgs(List args) {
		this.args = args;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setRangeEnd(String rangeEnd) {
		this.rangeEnd = rangeEnd;
	}
	
	public void setRangeEnd1(String rangeEnd1) {
		this.rangeEnd1 = rangeEnd1;
	}

	public void setRangeStart(String rangeStart) {
		this.rangeStart = rangeStart;
	}
	
	public void setRangeStart1(String rangeStart1) {
		this.rangeStart1 = rangeStart1;
	}

	public void setRangeStep(String rangeStep) {
		this.rangeStep = rangeStep;
	}
	
	public void setRangeStep1(String rangeStep1) {
		this.rangeStep1 = rangeStep1;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@Override
	public String toString() {
		// Shows the raw text, so an item built with null text also yields null here.
		return text;
	}
}
