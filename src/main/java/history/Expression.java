/*
 * Holds an ordered list of items, the index of the selected one, and a set of disabled positions.
 * Subclasses supply newItem and the JSON reading and writing. The index in selected is never
 * forced into range: setters store any value, and readers such as getCurrent and getText treat an
 * out-of-range value as no selection. Text edits go through setText, which either replaces the
 * selected item through deriveItem or appends a new one. The disabled bits are keyed by position
 * and are cleared only by reset.
 */
package history;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of expressions a screen edits, with one selected (current) item. The calculator
 * history (sa.History) and the graph data source (GraphDataSource) extend it; they decide how an
 * item is made and how the list is read from and written to JSON.
 */
public abstract class Expression {
    protected List<HistoryItem> items = new ArrayList<HistoryItem>();
    protected int selected;
    private final BitSet disabled = new BitSet();

    public abstract HistoryItem newItem(String text);

    public abstract void fromJson(String json) throws JSONException;

    public abstract String toJsonString() throws JSONException;

    public HistoryItem itemFromJson(String json) throws JSONException {
        // Only the "expr" field is read. Other fields are ignored, and a missing field makes
        // getString throw JSONException.
        return newItem(new JSONObject(json).getString("expr"));
    }

    public HistoryItem deriveItem(String text, HistoryItem previous) {
        // By default the previous item is ignored and a fresh item is made. Subclasses can
        // override this to carry data over from the replaced item.
        return newItem(text);
    }

    /**
     * Replaces the text of the selected item; an out-of-range selection appends a new item and
     * selects it.
     */
    public void setText(String text, boolean isNew) {
        // Example: with 3 items and selected 5, selected becomes 3 and a new fourth item is
        // appended. A selected value of -1 does the same.
        if (selected < 0 || selected >= items.size()) {
            selected = items.size();
            items.add(newItem(text));
        } else {
            // The selected item is replaced in place, and the old item is handed to deriveItem.
            items.set(selected, deriveItem(text, items.get(selected)));
        }
    }

    public String join(String sep) {
        StringBuilder buf = new StringBuilder();
        // Example: texts "a" and "b" with sep ", " give "a, b". An empty list gives "".
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                buf.append(sep);
            }
            buf.append(items.get(i).getText());
        }
        return buf.toString();
    }

    public void load(String json) throws JSONException {
        fromJson(json);
    }

    /**
     * One line per item.
     */
    public String toText() {
        return join("\n");
    }

    /**
     * The text of the selected item, or "" when nothing is selected.
     */
    public String getText() {
        HistoryItem item = getCurrent();
        return item != null ? item.getText() : "";
    }

    public int size() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }

    public List<HistoryItem> getItems() {
        return items;
    }

    public HistoryItem getItem(int index) {
        return items.get(index);
    }

    public HistoryItem getCurrent() {
        // Returns null for a negative or too-large index, which is how an empty list or a cleared
        // selection reads.
        return (selected >= 0 && selected < items.size()) ? items.get(selected) : null;
    }

    public int getCurrentIndex() {
        return selected;
    }

    public void setCurrentIndex(int index) {
        selected = index;
    }

    public int getSelected() {
        return selected;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public int getSelection() {
        return selected;
    }

    public void setSelection(int index) {
        selected = index;
    }

    public void setCurrentText(String text, boolean isNew) {
        setText(text, isNew);
    }

    /**
     * Inserts a new item with the text at index (the end when index is the size) and selects it.
     */
    public void setText(int index, String text) {
        // The insert shifts the items at and after index up by one. index must be from 0 to size,
        // or ArrayList.add throws IndexOutOfBoundsException.
        insert(index, text);
        selected = index;
    }

    public void insert(int index, String text) {
        items.add(index, newItem(text));
    }

    /**
     * Inserts an item read from its JSON form.
     */
    public void add(int index, String json) throws JSONException {
        // Follows the same index range rule as insert.
        items.add(index, itemFromJson(json));
    }

    public void addItem(HistoryItem item) {
        items.add(item);
        selected = items.size() - 1;
    }

    /**
     * The list becomes the one item with the text, selected.
     */
    public void setDefault(String text) {
        items.clear();
        items.add(newItem(text));
        selected = 0;
    }

    /**
     * Empties the list; with keepCurrent the selected item stays as the only one.
     */
    public void reset(boolean keepCurrent) {
        // The current item is taken before clearing, because getCurrent reads items.
        HistoryItem current = keepCurrent ? getCurrent() : null;
        items.clear();
        disabled.clear();
        // selected is 0 even when the list ends up empty, so getCurrent returns null until an item
        // is added.
        selected = 0;
        if (current != null) {
            items.add(current);
        }
    }

    /**
     * Called when what the items' results depend on changes; subclasses that keep results drop
     * them here.
     */
    public void invalidate() {
    }

    public void setEnabled(int index, boolean enabled) {
        // The BitSet grows as needed. A negative index throws IndexOutOfBoundsException, and a
        // position never set reads as enabled.
        disabled.set(index, !enabled);
    }

    public boolean isEnabled(int index) {
        return !disabled.get(index);
    }
}
